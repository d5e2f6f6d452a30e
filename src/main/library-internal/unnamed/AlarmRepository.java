/*
 * Holds one Context and builds from it on demand: a one-thread background loader, a wired graph of
 * cached providers, a screen-size bucket and an action bar height. Nothing but the context is kept
 * on the object. Each call therefore builds or reads afresh, and calling createDependencies twice
 * gives two separate graphs.
 */
package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import com.cytatia.app.alarm.clock.pro.R;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Library-internal roles of AlarmRepository (datatransport component builder, EmojiCompat
 * background loader, appcompat ActionBarPolicy). No app code reaches them; kept out of the build.
 */
public final class AlarmRepository implements RepoLoader {
    /**
     * Must be set before getScreenSizeClass or getActionBarHeight, which use it without a null
     * check.
     */
    public Context context;

    /**
     * Stores the context as given. Unlike the int constructor, it does not switch to the
     * application context.
     */
    public static AlarmRepository create(Context context) {
        AlarmRepository repository = new AlarmRepository();
        repository.context = context;
        return repository;
    }

    @Override
    public void initialize(SerialUtils callback) {
        NamedThreadFactory threadFactory = new NamedThreadFactory("EmojiCompatInitializer");
        // Unbounded queue: with at most one thread, extra tasks wait here in order instead of
        // being rejected.
        LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<>();
        TimeUnit unit = TimeUnit.SECONDS;
        // Single worker thread that shuts down after 15 seconds of idleness
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L, unit, queue, threadFactory);
        executor.allowCoreThreadTimeOut(true);
        // Loading starts on the worker thread; initialize returns without waiting for it.
        executor.execute(new LoaderRunnable(this, callback, executor, 3));
    }

    /**
     * Wires the transport dependency graph from the stored context. Throws IllegalStateException
     * before building anything if no context is set. The same storeProvider object is handed to
     * several consumers, so they share one provider.
     */
    public TransportComponent createDependencies() {
        // Copied to a local once, so the null check and every factory below use the same value.
        Context context = this.context;
        if (context == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        TransportComponent component = new TransportComponent();
        component.sharedProvider = Providers.cached(ExecutorModule.INSTANCE);
        // Wraps the context and is the root that every later factory here reads from.
        InstanceFactory contextFactory = new InstanceFactory(3, context);
        component.contextFactory = contextFactory;
        AlarmItemListener itemListener = new AlarmItemListener(27, contextFactory);
        component.factoryProvider = Providers.cached(new MultiTypeHolder2(4, contextFactory, itemListener));
        // configFactory has to be stored on the component first, because it is read back from
        // there below.
        InstanceFactory factory = component.contextFactory;
        component.configFactory = new ProviderFactory(factory, 1);
        ValueProvider nameProvider = Providers.cached(new ProviderFactory(factory, 0));
        ProviderFactory configFactory = component.configFactory;
        ValueProvider storeProvider = Providers.cached(new MultiTypeHolder2(15, configFactory, nameProvider));
        component.storeProvider = storeProvider;
        ConstantFactory constant = new ConstantFactory(5);
        InstanceFactory contextFactory2 = component.contextFactory;
        // scheduler is a plain CompositeFactory, not wrapped by Providers.cached like the other
        // providers, and the same instance goes to the overlay, the worker and the initializer.
        CompositeFactory scheduler = new CompositeFactory(contextFactory2, storeProvider, constant, 18);
        ValueProvider sharedProvider = component.sharedProvider;
        ValueProvider factoryProvider = component.factoryProvider;
        WeatherOverlay overlay = new WeatherOverlay(sharedProvider, factoryProvider, scheduler, storeProvider, storeProvider, 1);
        WorkerFactory worker = new WorkerFactory(contextFactory2, factoryProvider, storeProvider, scheduler, sharedProvider,
                storeProvider, storeProvider);
        InitializerFactory initializer = new InitializerFactory(sharedProvider, storeProvider, scheduler, storeProvider, 13);
        // The only provider built from all three of overlay, worker and initializer; the returned
        // component carries it alongside the earlier providers.
        component.runtimeProvider = Providers.cached(new CompositeFactory(overlay, worker, initializer, 21));
        return component;
    }

    /**
     * Buckets the current configuration into 2 to 5. It returns 5 when the smallest width or the
     * width is over 600 dp, then 4 for larger medium screens, 3 for widths of 360 to 499 dp and 2
     * below that. A 411x891 dp phone gets 3.
     */
    public int getScreenSizeClass() {
        // Reads dp sizes from the current configuration, so the result follows rotation. A 411x891
        // phone turned to 891x411 has width 891, over 600, and gets 5.
        Configuration configuration = context.getResources().getConfiguration();
        int screenWidthDp = configuration.screenWidthDp;
        int screenHeightDp = configuration.screenHeightDp;
        if (configuration.smallestScreenWidthDp <= 600 && screenWidthDp <= 600
                && (screenWidthDp <= 960 || screenHeightDp <= 720) && (screenWidthDp <= 720 || screenHeightDp <= 960)) {
            // With width already at most 600, the 960 and 720 tests above always pass. Here the
            // width must also be under 500. A width of 481 to 499 with a height over 640 fails the
            // last test, so 490x700 dp gives 4 while 490x600 gives 3.
            if (screenWidthDp < 500 && (screenWidthDp <= 640 || screenHeightDp <= 480)
                    && (screenWidthDp <= 480 || screenHeightDp <= 640)) {
                // Below 360 dp, such as 320 wide, the result is 2.
                if (screenWidthDp >= 360) {
                    return 3;
                }
                return 2;
            }
            return 4;
        }
        return 5;
    }

    /**
     * Reads the action bar height from the theme's actionBarStyle. When tabs are not embedded, the
     * height is capped at the stacked maximum.
     */
    public int getActionBarHeight() {
        Context context = this.context;
        TypedArray array = context.obtainStyledAttributes(null, StyleableAttrs.ACTION_BAR, R.attr.actionBarStyle, 0);
        // A theme without that entry gives 0, and the min below keeps it at 0.
        int layoutDimension = array.getLayoutDimension(13, 0);
        Resources resources = context.getResources();
        // With a stacked maximum of 48 px and a styled 56 px, the result is 48 when tabs are not
        // embedded and 56 when they are.
        int height = !context.getResources().getBoolean(R.bool.abc_action_bar_embed_tabs)
                ? Math.min(layoutDimension, resources.getDimensionPixelSize(R.dimen.abc_action_bar_stacked_max_height))
                : layoutDimension;
        // Both reads happen before recycle, because a TypedArray must not be used after it is
        // recycled.
        array.recycle();
        return height;
    }

    /**
     * Leaves context null, so createDependencies throws until the context is assigned.
     */
    public AlarmRepository() {}
}
