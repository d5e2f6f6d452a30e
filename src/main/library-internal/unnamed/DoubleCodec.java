/*
 * Writes a boxed number as double text and reads it back by parsing a consumed string. Output goes
 * through the encoder's composer, inside quotes when forceQuoting is set. A single static instance
 * and descriptor are shared, with getDescriptor returning the descriptor.
 */
package unnamed;

/**
 * Encodes and decodes doubles as JSON text; NaN and infinities are rejected in both directions.
 */
public final class DoubleCodec implements ValueSerializer {
    public static final DoubleCodec instance = new DoubleCodec();
    public static final BuiltinDescriptor descriptor =
            new BuiltinDescriptor("kotlin.Double", ValueKind.DOUBLE);

    @Override
    public final void serialize(TextEncoder encoder, Object boxedValue) {
        // Any Number subclass is accepted; for example, Integer 3 is written as "3.0".
        double value = ((Number) boxedValue).doubleValue();
        TextComposer composer = (TextComposer) encoder.composer;
        // With forced quoting the text becomes a JSON string such as "1.5" instead of a bare
        // number.
        if (encoder.forceQuoting) {
            encoder.encodeQuoted(String.valueOf(value));
        } else {
            ((OutputBuffer) composer.output).write(String.valueOf(value));
        }
        EncodingConfig config = (EncodingConfig) encoder.config;
        config.getClass();

        // The value is written before the check, so the error can quote the output produced so
        // far.
        if (Double.isInfinite(value) || Double.isNaN(value)) {
            throw SerialUtils.nonFiniteEncodingError(value, ((OutputBuffer) composer.output).toString());
        }
    }

    @Override
    public final Object deserialize(kotlinx.serialization.json.internal.b decoder) {
        decoder.getClass();
        InputReader reader = decoder.c;
        String input = reader.consumeString();
        double value;
        try {
            // NumberFormatException extends IllegalArgumentException, so malformed input lands in
            // the catch below.
            value = Double.parseDouble(input);
        } catch (IllegalArgumentException unused) {
            InputReader.fail(reader, "Failed to parse type 'double' for input '" + input + '\'', 0, 6);
            throw null;
        }
        decoder.a.a.getClass();
        // Text that parses, such as "NaN" or "Infinity", is still rejected here.
        if (Double.isInfinite(value) || Double.isNaN(value)) {
            SerialUtils.failNonFinite(reader, value);
            throw null;
        }
        return Double.valueOf(value);
    }

    @Override
    public final TypeDescriptor getDescriptor() {
        return descriptor;
    }
}
