/*
 * A datastore serializer contract: provide a default value, read a value from a file stream, and
 * write a value out.
 */
package unnamed;

import androidx.datastore.core.CorruptionException;

import java.io.FileInputStream;
import java.io.IOException;

public interface DataSerializer {
    public Object getDefaultValue();
    public Object readFrom(FileInputStream fileInputStream) throws CorruptionException;
    public void writeTo(Object obj, OutputTarget output) throws IOException;
}
