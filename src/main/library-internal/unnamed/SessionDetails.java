/*
 * Immutable value holding a session id, the first session's id, a session index and a start
 * timestamp in the field named for microseconds. equals, hashCode and toString all cover these
 * four values. One constructor takes the values directly. The other also takes a bitmask of fields
 * seen and refuses to build an object unless all four bits are set.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public final class SessionDetails {
    public static final SessionDetailsCompanion Companion = new SessionDetailsCompanion();
    public final String firstSessionId;
    public final int sessionIndex;
    public final String sessionId;
    public final long sessionStartTimestampUs;

    public SessionDetails(int seenMask, String sessionId, String firstSessionId, int sessionIndex, long sessionStartTimestampUs) {
        // All four fields must have been read
        if (15 != (seenMask & 15)) {
            SerialUtils.reportMissingFields(seenMask, 15, SessionDetailsSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.sessionId = sessionId;
        this.firstSessionId = firstSessionId;
        this.sessionIndex = sessionIndex;
        this.sessionStartTimestampUs = sessionStartTimestampUs;
    }

    public SessionDetails(String sessionId, String firstSessionId, int sessionIndex, long sessionStartTimestampUs) {
        this.sessionId = sessionId;
        this.firstSessionId = firstSessionId;
        this.sessionIndex = sessionIndex;
        this.sessionStartTimestampUs = sessionStartTimestampUs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionDetails)) {
            return false;
        }
        SessionDetails sessionDetails = (SessionDetails) obj;
        return ObjectsUtil.areEqual(this.sessionId, sessionDetails.sessionId) && ObjectsUtil.areEqual(this.firstSessionId, sessionDetails.firstSessionId) && this.sessionIndex == sessionDetails.sessionIndex && this.sessionStartTimestampUs == sessionDetails.sessionStartTimestampUs;
    }

    @Override
    public final int hashCode() {
        // Computes ((sessionId hash times 31 + firstSessionId hash) times 31 + sessionIndex) times
        // 31 + timestamp hash. It uses the same four fields as equals, so equal objects get the
        // same hash.
        return Long.hashCode(this.sessionStartTimestampUs) + ((Integer.hashCode(this.sessionIndex) + ((this.firstSessionId.hashCode() + (this.sessionId.hashCode() * 31)) * 31)) * 31);
    }

    @NotNull
    @Override
    public final String toString() {
        // Produces, for example, SessionDetails(sessionId=a, firstSessionId=b, sessionIndex=2,
        // sessionStartTimestampUs=100).
        StringBuilder builder = new StringBuilder("SessionDetails(sessionId=");
        builder.append(this.sessionId);
        builder.append(", firstSessionId=");
        builder.append(this.firstSessionId);
        builder.append(", sessionIndex=");
        builder.append(this.sessionIndex);
        builder.append(", sessionStartTimestampUs=");
        builder.append(this.sessionStartTimestampUs);
        builder.append(')');
        return builder.toString();
    }
}
