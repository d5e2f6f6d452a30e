/*
 * Declares the operations on datastore protobuf messages: hashing, sizing, equality,
 * initialization checks, freezing, creating, merging, parsing and writing. This lets callers work
 * with a message type through one interface.
 */
package unnamed;

import java.io.IOException;

public interface MessageOperations {
    int computeHashCode(androidx.datastore.preferences.protobuf.f message);
    int getSerializedSize(androidx.datastore.preferences.protobuf.f message);
    boolean isInitialized(Object message);
    void makeImmutable(Object message);
    androidx.datastore.preferences.protobuf.f newInstance();
    void mergeFrom(Object target, Object source);
    void parseFrom(Object message, androidx.datastore.preferences.protobuf.d input, ExtensionRegistry extensionRegistry) throws IOException;
    boolean valuesEqual(androidx.datastore.preferences.protobuf.f message1, androidx.datastore.preferences.protobuf.f message2);
    void writeTo(Object message, AlarmItemListener writer) throws IOException;
}
