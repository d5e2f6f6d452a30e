/*
 * Keeps one payload x and a kind code set by each constructor, and serves several callback
 * interfaces whose methods each cast x to the class they need. Most constructors wrap their
 * argument in a helper. The two-polygon constructor instead builds x as a list of start and end
 * cubic pairs: it measures both outlines, matches their corners, rotates the end outline to line
 * up with the start, and cuts both into pieces covering equal progress. The other methods forward
 * to the object in x. Only applyPadding reads kind, to choose docked-toolbar or navigation-rail
 * padding. A payload of the wrong class fails at the cast.
 */
package unnamed;

import android.content.ClipDescription;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.floatingtoolbar.FloatingToolbarLayout;
import com.google.android.material.navigationrail.NavigationRailView;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import kotlin.Pair;
import kotlin.collections.builders.ListBuilder;

/**
 * Library-internal kinds of MultiTypeHolder (emoji2, Volley delivery, InputContentInfo, shape
 * morphing, Firebase JSON encoding, concurrent futures, DrawerLayout, NestedScrollView, fragment
 * host, Material insets, ViewModel factory). No app code reaches them; kept out of the build.
 */
public final class MultiTypeHolder implements PaddingInsetsListener, ViewCommand, InsetsListener, ViewModelFactory, FlingTarget, ResponseDeliverer, FailureListener {

    public MultiTypeHolder(TextView textView) {
        this.kind = 7;
        this.x = new TextViewHelper(textView);
    }

    public MultiTypeHolder(EditText editText) {
        this.kind = 6;
        this.x = new EditTextHelper(editText, 19);
    }

    public MultiTypeHolder(Handler handler) {
        this.kind = 8;
        // postResponse later casts x back to this HandlerExecutor to post deliveries.
        this.x = new HandlerExecutor(handler, 0);
    }

    public MultiTypeHolder(Uri insightsUri, ClipDescription description, Uri dynamicUri) {
        this.kind = 15;
        // ContentInfoApi25 is used on API 25 and above; TripleHolder holds the same three values
        // on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            this.x = new ContentInfoApi25(insightsUri, description, dynamicUri);
        } else {
            this.x = new TripleHolder(insightsUri, description, dynamicUri, 11);
        }
    }

    // Pairs up the cubics of both shapes, cut so that matching pieces line up.
    public MultiTypeHolder(ShapePolygon start, ShapePolygon end) {
        this.kind = 27;
        // Each polygon is measured by angle around its own center, so progress runs from 0 to 1
        // along each outline.
        MeasuredPolygon measuredStart = ShapeUtils.measurePolygon(new AngleMeasurer(start.centerX, start.centerY), start);
        MeasuredPolygon measuredEnd = ShapeUtils.measurePolygon(new AngleMeasurer(end.centerX, end.centerY), end);
        // Each feature carries a progress along its outline. The corner features among them become
        // the anchors for the mapping.
        List startFeatures = measuredStart.features;
        List endFeatures = measuredEnd.features;
        ListBuilder startCornersBuilder = ListBuilders.create();
        // Only corner features take part in the mapping.
        int startFeatureCount = startFeatures.size();
        for (int index = 0; index < startFeatureCount; index++) {
            if (((ProgressableFeature) startFeatures.get(index)).feature instanceof CornerFeature) {
                startCornersBuilder.add(startFeatures.get(index));
            }
        }
        ListBuilder startCorners = ListBuilders.build(startCornersBuilder);
        ListBuilder endCornersBuilder = ListBuilders.create();
        int endFeatureCount = endFeatures.size();
        for (int index = 0; index < endFeatureCount; index++) {
            if (((ProgressableFeature) endFeatures.get(index)).feature instanceof CornerFeature) {
                endCornersBuilder.add(endFeatures.get(index));
            }
        }
        ListBuilder endCorners = ListBuilders.build(endCornersBuilder);
        Pair mapping;
        // Maps from the side with fewer corners onto the side with more. Either way, the pair
        // keeps start-side features first and end-side features second.
        if (startCorners.a() > endCorners.a()) {
            ArrayList mapped = FeatureMapper.mapFeatures(endCorners, startCorners);
            mapping = new Pair<>(mapped, endCorners);
        } else {
            // When the corner counts tie, this branch runs and maps start corners onto end
            // corners.
            ArrayList mapped = FeatureMapper.mapFeatures(startCorners, endCorners);
            mapping = new Pair<>(startCorners, mapped);
        }
        List firstFeatures = (List) mapping.g;
        List secondFeatures = (List) mapping.h;
        ListBuilder progressPairsBuilder = ListBuilders.create();
        int firstCount = firstFeatures.size();
        // Stops at the shorter of the two lists.
        for (int index = 0; index < firstCount && index != secondFeatures.size(); index++) {
            Float fromProgress = ((ProgressableFeature) firstFeatures.get(index)).progress;
            Float toProgress = ((ProgressableFeature) secondFeatures.get(index)).progress;
            // Each pair links a start-outline progress to the end-outline progress of its matched
            // feature. DoubleMapper uses these pairs as anchor points between the two scales.
            progressPairsBuilder.add(new Pair(fromProgress, toProgress));
        }
        ListBuilder progressPairs = ListBuilders.build(progressPairsBuilder);
        Pair[] pairs = (Pair[]) progressPairs.toArray(new Pair[0]);
        DoubleMapper mapper = new DoubleMapper(Arrays.copyOf(pairs, pairs.length));
        // As the calls below show, mapping start progress to end progress passes sourceValues then
        // targetValues, and mapping back swaps them.
        FloatArrayList sourceValues = mapper.sourceValues;
        FloatArrayList targetValues = mapper.targetValues;
        // cutPoint is the end-outline progress that matches start progress 0. If start 0 maps to
        // end 0.25, the end outline is rotated to begin at 0.25.
        float cutPoint = Mappers.linearMap(sourceValues, targetValues, 0.0F);
        ArrayList endCubics = measuredEnd.cubics;
        // A cut point outside [0, 1] is rejected through ErrorHelper.fail.
        if (!(0.0F <= cutPoint) || !(cutPoint <= 1.0F)) {
            ErrorHelper.fail("Cutting point is expected to be between 0 and 1");
            throw null;
        }
        // Below 0.0001, the end outline already begins at the matching point and is kept
        // unchanged.
        if (!(cutPoint < 0.0001F)) {
            int cubicCount = endCubics.size();
            int cutIndex = 0;
            // position is the next index to read and cutIndex the one just read, so when the loop
            // breaks on a match, cutIndex is position minus one.
            int position = 0;
            // Finds the cubic whose progress range contains cutPoint. cutIndex counts the cubics
            // before it.
            while (true) {
                if (position >= cubicCount) {
                    cutIndex = -1;
                    break;
                }
                Object item = endCubics.get(position);
                position++;
                MeasuredCubic cubic = (MeasuredCubic) item;
                float startProgress = cubic.startProgress;
                // Both bounds are inclusive, so a cutPoint on a shared boundary selects the
                // earlier cubic.
                if (cutPoint <= cubic.endProgress && startProgress <= cutPoint) {
                    break;
                }
                cutIndex++;
            }
            CubicCurve[] firstCubic = new CubicCurve[1];
            // The part after the cut becomes the first cubic. The rest follow, wrapping around,
            // and the part before the cut closes the outline, so there is one more cubic than
            // before.
            Pair split = ((MeasuredCubic) endCubics.get(cutIndex)).cutAtProgress(cutPoint);
            MeasuredCubic beforeCut = (MeasuredCubic) split.g;
            firstCubic[0] = ((MeasuredCubic) split.h).cubic;
            ArrayList cubics = ArrayUtils.arrayListOf(firstCubic);
            int endCubicCount = endCubics.size();
            for (int index = 1; index < endCubicCount; index++) {
                // Starting at 1 skips the cut cubic itself. With 4 cubics and cutIndex 2, the
                // middle cubics come out as 3, 0 and 1, followed by the part before the cut.
                cubics.add(((MeasuredCubic) endCubics.get((index + cutIndex) % endCubics.size())).cubic);
            }
            cubics.add(beforeCut.cubic);
            // Boundaries are 0, then each cubic's end shifted by -cutPoint mod 1, then 1. With
            // cutPoint 0.25, an end of 0.5 becomes 0.25 and an end of 0.1 becomes 0.85.
            FloatArrayList outlineProgress = new FloatArrayList(endCubics.size() + 2);
            int progressCount = endCubics.size() + 2;
            for (int index = 0; index < progressCount; index++) {
                // With 4 cubics and cutIndex 2, indexes 1 to 4 read the ends of cubics 2, 3, 0 and
                // 1, each shifted back by cutPoint.
                outlineProgress.add(index == 0 ? 0.0F
                        : index == endCubics.size() + 1 ? 1.0F
                        : MathUtils.positiveModulo(((MeasuredCubic) endCubics.get((cutIndex + index - 1) % endCubics.size())).endProgress - cutPoint, 1.0F));
            }
            ListBuilder shiftedFeaturesBuilder = ListBuilders.create();
            int shiftedCount = endFeatures.size();
            // Features get the same shift so they stay aligned with the rotated outline.
            for (int index = 0; index < shiftedCount; index++) {
                shiftedFeaturesBuilder.add(new ProgressableFeature(
                        MathUtils.positiveModulo(((ProgressableFeature) endFeatures.get(index)).progress - cutPoint, 1.0F),
                        ((ProgressableFeature) endFeatures.get(index)).feature));
            }
            ListBuilder shiftedFeatures = ListBuilders.build(shiftedFeaturesBuilder);
            // From here on, measuredEnd is the rotated outline, so every later read of end cubics
            // or features uses the shifted progress.
            measuredEnd = new MeasuredPolygon(measuredEnd.measurer, shiftedFeatures, cubics, outlineProgress);
        }
        ArrayList matches = new ArrayList<>();
        MeasuredCubic startCubic = (MeasuredCubic) ListUtils.getOrNull(measuredStart, 0);
        MeasuredCubic endCubic = (MeasuredCubic) ListUtils.getOrNull(measuredEnd, 0);
        // Each index counts the cubics already taken from its side. startCubic and endCubic hold
        // the part of the current cubic not yet matched.
        int endIndex = 1;
        int startIndex = 1;
        // Walks both outlines in step. Each round emits one matched pair, cutting whichever cubic
        // reaches past the nearer boundary.
        while (startCubic != null && endCubic != null) {
            float startLimit;
            // The last cubic's limit is forced to 1 so rounding cannot leave a sliver unmatched.
            if (startIndex == measuredStart.cubics.size()) {
                startLimit = 1.0F;
            } else {
                startLimit = startCubic.endProgress;
            }
            float endLimit;
            if (endIndex == measuredEnd.cubics.size()) {
                endLimit = 1.0F;
            } else {
                // The end boundary is shifted back by cutPoint and mapped into start progress, so
                // both limits compare on one scale.
                endLimit = Mappers.linearMap(targetValues, sourceValues, MathUtils.positiveModulo(endCubic.endProgress + cutPoint, 1.0F));
            }
            // Example: with startLimit 0.3 and endLimit 0.5, minProgress is 0.3. The start cubic
            // is taken whole and the next one fetched, while the end cubic is cut where start
            // progress 0.3 falls.
            float minProgress = Math.min(startLimit, endLimit);
            // Limits within 1e-6 count as equal. That cubic is then taken whole and the next one
            // fetched, instead of cutting off a zero-length piece.
            float tolerance = 1e-06F + minProgress;
            Pair startSplit;
            if (startLimit > tolerance) {
                // The piece before minProgress is matched now, and the remainder stays current for
                // the next round.
                startSplit = startCubic.cutAtProgress(minProgress);
            } else {
                Object next = ListUtils.getOrNull(measuredStart, startIndex);
                // The whole cubic is paired with the next one, which becomes current. When next is
                // null, the loop condition ends the matching.
                startSplit = new Pair<>(startCubic, next);
                startIndex++;
            }
            MeasuredCubic startPiece = (MeasuredCubic) startSplit.g;
            startCubic = (MeasuredCubic) startSplit.h;
            Pair endSplit;
            if (endLimit > tolerance) {
                // The end side is cut in its own shifted progress: minProgress is mapped to end
                // progress, then cutPoint is subtracted mod 1.
                endSplit = endCubic.cutAtProgress(MathUtils.positiveModulo(Mappers.linearMap(sourceValues, targetValues, minProgress) - cutPoint, 1.0F));
            } else {
                Object next = ListUtils.getOrNull(measuredEnd, endIndex);
                endSplit = new Pair<>(endCubic, next);
                endIndex++;
            }
            MeasuredCubic endPiece = (MeasuredCubic) endSplit.g;
            endCubic = (MeasuredCubic) endSplit.h;
            CubicCurve startCurve = startPiece.cubic;
            CubicCurve endCurve = endPiece.cubic;
            // Each pair holds the start piece and the end piece that cover the same stretch of
            // start progress.
            matches.add(new Pair(startCurve, endCurve));
        }
        // Both outlines must run out together; a leftover cubic on either side is an error.
        if (startCubic != null || endCubic != null) {
            ErrorHelper.fail("Expected both Polygon's Cubic to be fully matched");
            throw null;
        }
        // x now holds a list of (start, end) CubicCurve pairs.
        this.x = matches;
    }

    /**
     * x must be a JsonConfig. An IOException is ignored and whatever was written so far is
     * returned.
     */
    public String toJson(Object t) {
        StringWriter stringWriter = new StringWriter();
        try {
            // The encoders and the null-value setting all come from the JsonConfig in x. Each call
            // builds a fresh encoder context over a new writer.
            JsonEncoderContext jsonWriter = new JsonEncoderContext(stringWriter, ((JsonConfig)this.x).objectEncoders, ((JsonConfig)this.x).valueEncoders, ((JsonConfig)this.x).fallbackEncoder, ((JsonConfig)this.x).ignoreNullValues);
            jsonWriter.add(t);
            jsonWriter.close();
            // The result is read from stringWriter only after close and flush, so text still
            // buffered in the writer reaches it first.
            jsonWriter.jsonWriter.flush();
        } catch (IOException ignored) {}
        return stringWriter.toString();
    }

    /**
     * Returns NaN when the view, the key or a value is missing, or the array is empty; otherwise
     * only the first value.
     */
    public float getViewFloat(View view, String key) {
        // Only reads the store; a missing view or key is never added.
        HashMap<View, HashMap<String, float[]>> store = (HashMap<View, HashMap<String, float[]>>)this.x;
        if (store.containsKey(view)) {
            HashMap<String, float[]> properties = store.get(view);
            if (properties != null && properties.containsKey(key)) {
                float[] values = properties.get(key);
                if (values != null && values.length > 0) {
                    return values[0];
                }
            }
        }
        return Float.NaN;
    }

    public void setException(Exception exception) {
        // Completes the future only if no value was set yet; later calls do nothing.
        if (ResolvableFuture.ATOMIC_HELPER.casValue((CallbackFuture)this.x, null, new androidx.concurrent.futures.a(exception))) {
            // complete runs only for the caller whose compare-and-set succeeded.
            ResolvableFuture.complete((CallbackFuture)this.x);
        }
    }

    @Override
    public boolean closeDrawer(View drawerView) {
        DrawerLayout drawerLayoutHelper = (DrawerLayout)this.x;
        if (!DrawerLayout.i(drawerView) || drawerLayoutHelper.f(drawerView) == 2) {
            return false;
        }
        drawerLayoutHelper.b(drawerView, true);
        return true;
    }

    @Override
    public boolean scrollByFling(float velocityY) {
        // A zero velocity starts nothing and reports false.
        if (velocityY == 0) return false;
        // Any running fling is stopped before the new one starts.
        stopFling();
        ((NestedScrollView)this.x).h((int)velocityY);
        return true;
    }

    @Override
    public void stopFling() {
        ((NestedScrollView)this.x).j.abortAnimation();
    }

    @Override
    public float getScrollRange() {
        return -((NestedScrollView)this.x).getVerticalScrollFactorCompat();
    }

    /**
     * Forwards straight to the manager of the HostCallback in x, with no logic of its own.
     */
    public void dispatchPending() {
        ((HostCallback) this.x).manager.dispatchPending();
    }

    public void postResponse(NetworkRequest request, RequestResult response, CompletionTask completion) {
        // Marked delivered under the request's lock before posting, so the flag is already set
        // while the task waits on the handler.
        synchronized (request.lock) {
            request.delivered = true;
        }
        // The marker is added after the lock is released. The DeliveryTask then goes to the
        // HandlerExecutor held in x, carrying the request, response and completion.
        request.addMarker("post-response");
        ((HandlerExecutor) this.x).execute(new DeliveryTask(request, response, completion));
    }

    @Override
    public WindowInsetsWrapper applyPadding(View view, WindowInsetsWrapper windowInsets, PaddingValues padding) {
        // kind 4 treats x as a docked toolbar; every other kind treats it as a navigation rail.
        switch (this.kind) {
            case 4: {
                DockedToolbarLayout dockedToolbar = (DockedToolbarLayout) this.x;
                Boolean bottomFlag = dockedToolbar.h;
                Boolean topFlag = dockedToolbar.g;
                // Skipped only when both flags are set and both are false; a null flag means the
                // default decides.
                if (topFlag == null || bottomFlag == null || topFlag || bottomFlag) {
                    InsetValues fixedInsets = windowInsets.impl.getInsets(7 | 128 | 512 | 8);
                    int bottomInset = fixedInsets.bottom;
                    int topInset = fixedInsets.top;
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    // With no explicit flag, an edge gets its inset only when the toolbar is
                    // aligned to that edge and fits system windows.
                    int defaultTop = DockedToolbarLayout.a(dockedToolbar, layoutParams, Gravity.TOP)
                            && topFlag == null && dockedToolbar.getFitsSystemWindows() ? topInset : 0;
                    int defaultBottom = DockedToolbarLayout.a(dockedToolbar, layoutParams, Gravity.BOTTOM)
                            && bottomFlag == null && dockedToolbar.getFitsSystemWindows() ? bottomInset : 0;
                    // Example: top flag false and bottom flag null on a toolbar aligned to the
                    // bottom that fits system windows, with a bottom inset of 48. The guard
                    // passes, top adds 0 and bottom adds 48.
                    int padBottom = bottomFlag != null ? (bottomFlag ? bottomInset : 0) : defaultBottom;
                    int padTop = topFlag != null ? (topFlag ? topInset : 0) : defaultTop;

                    // The insets are added to the PaddingValues passed in, so that object changes
                    // as well as the view.
                    padding.top += padTop;
                    padding.bottom += padBottom;
                    view.setPaddingRelative(padding.start, padding.top, padding.end, padding.bottom);
                }
                break;
            }
            default: {
                InsetValues barInsets = windowInsets.impl.getInsets(7 | 512);
                InsetValues cutoutInsets = windowInsets.impl.getInsets(128);
                NavigationRailView navRail = (NavigationRailView) this.x;
                // Top and bottom take only the bar insets; the start side alone also weighs the
                // cutout.
                Boolean statusBarHere = navRail.p;
                // For each side, a non-null flag decides; otherwise getFitsSystemWindows does.
                if (statusBarHere != null ? statusBarHere : navRail.getFitsSystemWindows()) padding.top += barInsets.top;

                Boolean navBarHere = navRail.q;
                if (navBarHere != null ? navBarHere : navRail.getFitsSystemWindows()) padding.bottom += barInsets.bottom;

                Boolean horizontalPadded = navRail.r;
                if (horizontalPadded != null ? horizontalPadded : navRail.getFitsSystemWindows()) {
                    boolean layoutRtl = ViewHelper.isLayoutRtl(view);
                    // Start padding takes the larger of the bar and cutout insets on the start
                    // edge: right in RTL, left otherwise. Bar 0 with cutout 80 adds 80.
                    if (layoutRtl) {
                        int rightInset = Math.max(barInsets.right, cutoutInsets.right);
                        padding.start += rightInset;
                    } else {
                        int leftInset = Math.max(barInsets.left, cutoutInsets.left);
                        padding.start += leftInset;
                    }
                }

                // This path never changes end padding.
                view.setPaddingRelative(padding.start, padding.top, padding.end, padding.bottom);
                break;
            }
        }
        // Insets are returned unconsumed in both cases.
        return windowInsets;
    }

    @Override
    public WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper windowInsets) {
        FloatingToolbarLayout floatingToolbar = (FloatingToolbarLayout) this.x;
        // Insets are stored on the toolbar only when at least one of its flags is set.
        if (floatingToolbar.g || floatingToolbar.i || floatingToolbar.h || floatingToolbar.j) {
            InsetValues insetstypes = windowInsets.impl.getInsets(7 | 128 | 512 | 8);
            // All four sides are stored whichever flag is set, and a is called only after all four
            // are stored.
            floatingToolbar.l = insetstypes.bottom;
            floatingToolbar.m = insetstypes.top;
            floatingToolbar.o = insetstypes.right;
            floatingToolbar.n = insetstypes.left;
            floatingToolbar.a();
        }
        // Returned unconsumed, as in applyPadding.
        return windowInsets;
    }

    @Override
    public final ViewModelBase create(Class key, ModelExtras creationExtras) {
        ViewModelBase viewModel = null;
        // An empty array, or one with no class equal to key, always ends in the failure below.
        ModelInitializer[] initializers = (ModelInitializer[])this.x;
        // Every initializer is checked, so the last one matching key wins. A match whose result is
        // not a ViewModelBase resets the result to null and leads to the failure below.
        for (ModelInitializer initializer : initializers) {
            if (initializer.modelClass.equals(key)) {
                // The factory runs for every match, even when a later match replaces its result.
                Object newValue = initializer.factory.invoke(creationExtras);
                if (newValue instanceof ViewModelBase) {
                    viewModel = (ViewModelBase) newValue;
                } else {
                    viewModel = null;
                }
            }
        }
        if (viewModel != null) {
            return viewModel;
        } else {
            ErrorHelper.fail("No initializer set for given class " + key.getName());
            return null;
        }
    }
}
