/*
 * Receives the landed food itself, though DialogHolder ignores which one.
 */
package unnamed;

import com.cytatia.app.alarm.view.FoodView;

/**
 * Told when a falling food reaches the bottom untapped (DialogHolder kind 10, for MiniGameView).
 */
public interface FoodListener {
    void onFoodLanded(FoodView food);
}
