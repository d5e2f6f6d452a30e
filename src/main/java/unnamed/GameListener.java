package unnamed;

/**
 * Marks what MiniGameView reports a game to: MultiTypeHolder kind 13, holding the GameActivity in x.
 */
public interface GameListener {
}
