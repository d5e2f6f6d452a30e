/*
 * Declares a DataStream that can produce another stream with a given buffer capacity and overflow
 * policy.
 */
package unnamed;

import kotlinx.coroutines.channels.BufferOverflow;

public interface ChannelFactory extends DataStream {
    DataStream withBuffer(TaskContext context, int capacity, BufferOverflow onBufferOverflow);
}
