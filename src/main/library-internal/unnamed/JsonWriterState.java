/*
 * Writes JSON text for serializers through a JsonPrinter, with one state object for each
 * WriteMode. A value enters through encodeValue or encodeElement. writeSeparator first prints the
 * comma, key or colon the current mode needs. encodeValueAt then records any class discriminator
 * and passes the value to its serializer. The serializer opens a structure with withMode, which
 * prints the opening char, writes the pending discriminator as the first pair and returns the
 * state for the new mode; resetMode closes it. States of all modes share one printer and one cache
 * array indexed by mode ordinal, while the second constructor reuses the same fields for
 * openAssetStream and writeAsync.
 */
package unnamed;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.util.Iterator;
import java.util.concurrent.Executor;

import kotlin.NoWhenBranchMatchedException;

import kotlinx.serialization.json.ClassDiscriminatorMode;
import kotlinx.serialization.json.internal.WriteMode;

public final class JsonWriterState {
    /**
     * Holds the JsonSettings of the format under the first constructor and the target File under
     * the second.
     */
    public final Object config;
    public final Object descriptor;
    /**
     * The JsonPrinter shared by every mode state, or the Executor that writeAsync posts to.
     */
    public final Object writer;
    /**
     * A WriteMode that picks writeSeparator's branch and the closing char, or the format bytes
     * chosen from the SDK level.
     */
    public final Serializable writeMode;
    /**
     * Discriminator key set by encodeValueAt and consumed once by withMode; the second constructor
     * stores its name string here.
     */
    public String pendingDiscriminator;
    public Serializable pendingDiscriminatorValue;
    /**
     * Array shared by the states of one printer and indexed by WriteMode ordinal, so withMode can
     * reuse a state instead of building another.
     */
    public Object modeCache;
    /**
     * When true, encodeInt and encodeLong print the number quoted, because map keys and the
     * polymorphic type slot must be strings.
     */
    public boolean expectValue;

    public JsonWriterState(JsonPrinter printer, JsonFormat json, WriteMode writeMode, JsonWriterState[] cache) {
        this.expectValue = false;
        this.writer = printer;
        this.descriptor = json;
        this.writeMode = writeMode;
        this.modeCache = cache;
        this.config = json.configuration;
        int ordinal = writeMode.ordinal();
        if (cache != null) {
            JsonWriterState cached = cache[ordinal];
            // The new state always ends up in its mode's slot, so a later withMode into this mode
            // returns it.
            if (cached != null || cached != this) {
                cache[ordinal] = this;
            }
        }
    }

    public JsonWriterState(AssetManager assetManager, Executor executor, DiagnosticsListener listener, String name, File file) {
        this.expectValue = false;
        this.writer = executor;
        this.descriptor = listener;
        this.pendingDiscriminator = name;
        this.config = file;
        int sdk = Build.VERSION.SDK_INT;
        // Format bytes matching the running SDK level, or null when unsupported.
        byte[] byArray = sdk >= 31 ? ProfileFormats.forSdk31 : (sdk != 28 && sdk != 29 ? (sdk != 30 ? (sdk != 27 ? (sdk != 26 ? ((sdk == 24 || sdk == 25) ? ProfileFormats.forSdk24 : null) : ProfileFormats.forSdk26) : ProfileFormats.forSdk27) : ProfileFormats.forSdk28) : ProfileFormats.forSdk28);
        // SDK 28, 29 and 30 all get forSdk28, and 24 and 25 share forSdk24; below 24 the field
        // stays null.
        this.writeMode = byArray;
    }

    public void encodeValue(ElementDescriptor elementDescriptor, int index, ValueSerializer serializer, Object value) {
        // With explicitNulls off a null is dropped whole, key and comma included, because this
        // return comes before writeSeparator.
        if (value == null && !((JsonSettings) this.config).explicitNulls) {
            return;
        }
        this.writeSeparator(elementDescriptor, index);
        // A nullable serializer writes null itself; otherwise a null is printed here as the bare
        // literal null.
        if (serializer.descriptor().isNullable()) {
            this.encodeValueAt(serializer, value);
        } else if (value == null) {
            this.encodeNull();
        } else {
            this.encodeValueAt(serializer, value);
        }
    }

    public void encodeValueAt(ValueSerializer serializer, Object value) {
        JsonSettings settings = ((JsonFormat) this.descriptor).configuration;
        int ordinal = ((ClassDiscriminatorMode) settings.discriminatorMode).ordinal();
        String discriminator = null;
        switch (ordinal) {
            case 0:
            case 2: {
                break;
            }
            // Ordinal 1 tags every class or object, not only polymorphic ones; other kinds, such
            // as lists, get no discriminator.
            case 1: {
                ValueKind kind = serializer.descriptor().kind();
                if (ObjectChecks.areEqual(kind, StructureKinds.CLASS) || ObjectChecks.areEqual(kind, StructureKinds.OBJECT)) {
                    // An explicit discriminator annotation wins over the configured default.
                    discriminator = (String) settings.classDiscriminator;
                    Iterator iterator = serializer.descriptor().getAnnotations().iterator();
                    while (iterator.hasNext()) {
                        Annotation annotation = (Annotation) iterator.next();
                        if (annotation instanceof DiscriminatorAnnotation) {
                            discriminator = ((DiscriminatorAnnotation) annotation).discriminator();
                            break;
                        }
                    }
                }
                break;
            }
            default: {
                throw new NoWhenBranchMatchedException();
            }
        }
        // The discriminator is only recorded here; withMode writes it when the serializer opens
        // its structure, so it lands as the first pair inside the braces.
        if (discriminator != null) {
            String serialName = serializer.descriptor().serialName();
            this.pendingDiscriminator = discriminator;
            this.pendingDiscriminatorValue = serialName;
        }
        serializer.serialize(this, value);
    }

    public void encodeElement(ElementDescriptor elementDescriptor, int index, ValueSerializer serializer, Object value) {
        this.writeSeparator(elementDescriptor, index);
        this.encodeValueAt(serializer, value);
    }

    public void writeSeparator(ElementDescriptor elementDescriptor, int index) {
        JsonPrinter printer = (JsonPrinter) this.writer;
        int ordinal = ((WriteMode) this.writeMode).ordinal();
        switch (ordinal) {
            case 1: {
                // No comma before the first item of a structure; withMode sets printer.first when
                // the structure opens.
                if (!printer.first) {
                    printer.print(',');
                }
                printer.nextItem();
                return;
            }
            case 2: {
                if (!printer.first) {
                    // Even positions are keys, odd positions are values.
                    if (index % 2 == 0) {
                        printer.print(',');
                        printer.nextItem();
                        // Marking each key lets a numeric map key print quoted, so the key 3 is
                        // written as "3".
                        this.expectValue = true;
                    } else {
                        printer.print(':');
                        printer.space();
                        this.expectValue = false;
                    }
                    return;
                }
                this.expectValue = true;
                printer.nextItem();
                return;
            }
            case 3: {
                // Ordinal 3 holds a type name at index 0, printed quoted, and the value at index
                // 1, separated by a comma and a space with no key.
                if (index == 0) {
                    this.expectValue = true;
                }
                if (index == 1) {
                    printer.print(',');
                    printer.space();
                    this.expectValue = false;
                }
                return;
            }
            // Object members: a comma unless first, then the quoted element name, a colon and a
            // space, giving "name": before the value.
            default: {
                if (!printer.first) {
                    printer.print(',');
                }
                printer.nextItem();
                ElementNames.prepare((JsonFormat) this.descriptor, elementDescriptor);
                this.writeRawString(elementDescriptor.elementName(index));
                printer.print(':');
                printer.space();
                return;
            }
        }
    }

    public void encodeLongElement(ElementDescriptor elementDescriptor, int index, long value) {
        this.writeSeparator(elementDescriptor, index);
        this.encodeLong(value);
    }

    public void encodeInt(int value) {
        if (this.expectValue) {
            this.writeRawString(String.valueOf(value));
            return;
        }
        ((TextSink)((JsonPrinter)this.writer).output).write(String.valueOf((long)value));
    }

    public void encodeLong(long value) {
        if (this.expectValue) {
            this.writeRawString(String.valueOf(value));
            return;
        }
        ((TextSink)((JsonPrinter)this.writer).output).write(String.valueOf(value));
    }

    public void encodeNull() {
        JsonPrinter printer = (JsonPrinter)this.writer;
        ((TextSink)printer.output).write("null");
    }

    public void writeRawString(String value) {
        ((JsonPrinter)this.writer).printString(value);
    }

    /**
     * Pairs with withMode: prints this mode's closing char and clears printer.first so the next
     * sibling gets a comma.
     */
    public void resetMode(ElementDescriptor elementDescriptor) {
        WriteMode writeMode = (WriteMode)this.writeMode;
        JsonPrinter printer = (JsonPrinter)this.writer;
        printer.first = false;
        printer.print(writeMode.end);
    }

    /**
     * Example: with pending key "type" and value "Dog", an object opens as {"type":"Dog"; the
     * pending fields are then cleared so nested structures do not repeat it.
     */
    public JsonWriterState withMode(ElementDescriptor elementDescriptor) {
        JsonWriterState[] cache = (JsonWriterState[])this.modeCache;
        JsonFormat json = (JsonFormat)this.descriptor;
        WriteMode mode = WriteModes.switchMode(json, elementDescriptor);
        char begin = mode.begin;
        JsonPrinter printer = (JsonPrinter)this.writer;
        printer.print(begin);
        printer.first = true;
        String discriminator = this.pendingDiscriminator;
        if (discriminator != null) {
            String pendingValue = (String)this.pendingDiscriminatorValue;
            String serialName = pendingValue == null ? elementDescriptor.serialName() : pendingValue;
            printer.nextItem();
            printer.printString(discriminator);
            printer.print(':');
            this.writeRawString(serialName);
            this.pendingDiscriminator = null;
            this.pendingDiscriminatorValue = null;
        }
        // The same mode keeps this state; otherwise the cached state for that mode is used, and
        // only without one a new state is built, which registers itself in the cache.
        if ((WriteMode)this.writeMode == mode) return this;
        if (cache != null) {
            JsonWriterState cached = cache[mode.ordinal()];
            if (cached != null) return cached;
        }
        return new JsonWriterState(printer, json, mode, cache);
    }

    /**
     * openFd works only for assets stored uncompressed. A FileNotFoundException that mentions
     * compression is reported to the listener, and every FileNotFoundException yields null, so
     * callers must check for it; other IOExceptions propagate.
     */
    public FileInputStream openAssetStream(AssetManager assetManager, String path) throws IOException {
        try {
            return assetManager.openFd(path).createInputStream();
        }
        catch (FileNotFoundException fileNotFoundException) {
            String message = fileNotFoundException.getMessage();
            if (message != null && message.contains("compressed")) {
                ((DiagnosticsListener)this.descriptor).onCompressedAsset();
            }
            return null;
        }
    }

    /**
     * Runs a CallbackTask carrying this state, the code and the data on the executor kept in
     * writer.
     */
    public void writeAsync(int code, Serializable data) {
        ((Executor)this.writer).execute(new CallbackTask(this, code, data, 2));
    }

    /**
     * Answers false for every descriptor.
     */
    public boolean shouldEncodeDefault(ElementDescriptor elementDescriptor) {
        return false;
    }
}
