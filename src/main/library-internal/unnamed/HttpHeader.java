/*
 * Holds an immutable name/value pair; equality needs the exact same class and compares both
 * strings with TextUtils.equals.
 */
package unnamed;

import android.text.TextUtils;

public final class HttpHeader {
    public final String name;
    public final String value;

    public HttpHeader(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && HttpHeader.class == o.getClass()) {
            final HttpHeader header = (HttpHeader)o;
            return TextUtils.equals(this.name, header.name) && TextUtils.equals(this.value, header.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the two hashes as name * 31 + value, which is consistent with equals for equal
        // non-null strings.
        return this.value.hashCode() + this.name.hashCode() * 31;
    }

    @Override
    public String toString() {
        return StringHelper.appendAll(new StringBuilder("Header[name=").append(this.name).append(",value="), this.value, "]");
    }
}
