package unnamed;

/**
 * Listener slot of a colour picker view; the view itself pushes the colour to its host
 * (ColorPickerDialog), so the interface carries no method.
 */
public interface ColorChangedListener {
}
