package unnamed;

import android.view.ViewGroup;

import java.util.ArrayList;

public final class ViewGroupTransitionRemover extends TransitionListenerBase {
    public final SceneInfo scene;
    public final TransitionMap runningTransitions;

    public ViewGroupTransitionRemover(SceneInfo scene, TransitionMap transitions) {
        this.scene = scene;
        runningTransitions = transitions;
    }

    @Override
    public final void onTransitionEnd(TransitionBase transition) {
        // Remove the finished transition from the pending list of the scene root
        // and stop listening to its callbacks.
        ViewGroup sceneRoot = scene.sceneRoot;
        // Assumes a list is registered for this scene root; a missing entry throws
        // NullPointerException.
        ArrayList<TransitionBase> pendingList = (ArrayList<TransitionBase>) runningTransitions.get(sceneRoot);
        pendingList.remove(transition);
        // Detaching ensures this listener is not called again for the same transition.
        transition.removeListener(this);
    }
}
