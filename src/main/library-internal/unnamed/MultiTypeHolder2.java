/*
 * Bundles many unrelated library helpers into one class that is steered by an integer kind and two
 * untyped slots, primary and secondary. Each constructor sets kind and fills the slots with the
 * objects that kind needs. Each method then casts those slots to the types it expects, so a method
 * only works on an instance built for its kind; any other pairing fails with a ClassCastException.
 * Several methods fill an empty slot on first use and keep that value for later calls, so how a
 * slot starts out, null or preset, decides what the first call does. Methods that share a slot,
 * such as the span array methods or the bounds methods, must agree on its layout.
 */
package unnamed;

import com.google.firebase.installations.local.PersistedInstallation$RegistrationStatus;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsAnimation;
import androidx.viewpager.widget.ViewPager;
import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Library-internal kinds of MultiTypeHolder2 (RecyclerView ViewInfoStore, GridLayoutManager and
 * StaggeredGrid span caches, ViewBoundsCheck, Firebase installations and Crashlytics,
 * datatransport, ToStringHelper, gradient colour stops, ViewPager and Material insets, Play
 * services resources, Volley cache directory, Play Core review manager). No app code reaches
 * them; kept out of the build.
 */
public final
class MultiTypeHolder2 implements ComponentProvider, StackTraceTrimmer, ElementReader, CompletionListener, InsetsListener, SuccessStep
{
    /**
     * Kind 10 gets two fresh AtomicIntegers. Kind 23 gets the HolderMap and LongHolderArray that
     * removeStatus, clearFlag, removeKey and putCallback cast to. Every other kind gets two
     * SparseIntArrays, and clearSparseArray clears only the one in primary.
     */
    public MultiTypeHolder2(int kind)
    {
        this.kind = kind;
        switch (kind)
        {
            case 10:
            {
                primary = new AtomicInteger();
                secondary = new AtomicInteger();
                break;
            }
            case 23:
            {
                primary = new HolderMap(0);
                secondary = new LongHolderArray();
                break;
            }
            default:
            {
                primary = new SparseIntArray();
                secondary = new SparseIntArray();
                break;
            }
        }
    }

    /**
     * Leaves both slots null. The span array methods (ensureCapacity, insertRange, deleteRange,
     * reset) treat a null primary as an empty map and allocate it on first use.
     */
    public MultiTypeHolder2(int kind, boolean flag)
    {
        this.kind = kind;
    }

    // The library kinds of the (Context, int) constructor.
    public MultiTypeHolder2(Context context, int kind)
    {
        this.kind = kind;
        // Each kind puts the context in a different slot, which sets where later methods look for
        // it and which slot they may fill lazily.
        switch (kind)
        {
            case 21:
            {
                // Checked before getResources so a null context fails here and not on a later
                // lookup.
                CommonUtils.checkNotNull(context);
                Resources res = context.getResources();
                this.primary = res;
                // Secondary gets the package that owns this known string resource, so
                // getResourceString resolves names within that same package.
                this.secondary = res.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
                break;
            }
            case 26:
            {
                // Primary stays null for getVolleyCacheDir to fill on first call.
                this.secondary = context;
                this.primary = null;
                break;
            }
            default:
            {
                // Secondary stays null so getBackendFactory builds and caches its backend map
                // there on first call.
                this.secondary = null;
                this.primary = context;
                break;
            }
        }
    }

    /**
     * Kind 9: addEntry fills the list with "key=value" strings. toString prints them as Name{a=1,
     * b=2}.
     */
    public MultiTypeHolder2(Object obj)
    {
        kind = 9;
        this.secondary = obj;
        primary = new ArrayList<>();
    }

    public MultiTypeHolder2(ViewPager viewPager)
    {
        // The Rect in primary is scratch that onApplyWindowInsets overwrites on every call. It
        // carries no state between calls.
        kind = 24;
        this.secondary = viewPager;
        primary = new Rect();
    }

    /**
     * Kind 5: the conditions are tried first, and TrimmingStrategy(26) is the fallback when a
     * trace is still over 1024 frames.
     */
    public MultiTypeHolder2(StackTraceTrimmer[] conditions)
    {
        kind = 5;
        this.primary = conditions;
        secondary = new TrimmingStrategy(26);
    }

    /**
     * Primary stays null. Methods that cache into primary, such as getInstallationFile and
     * getVolleyCacheDir, depend on that to compute their value on the first call.
     */
    public MultiTypeHolder2(int id, Object data)
    {
        this.kind = id;
        this.secondary = data;
    }

    public MultiTypeHolder2(int id, Object data1, Object data2)
    {
        this.kind = id;
        this.primary = data1;
        this.secondary = data2;
    }

    /**
     * The argument order is reversed: data1 goes to secondary and data2 to primary.
     */
    public MultiTypeHolder2(Object data1, Object data2, int id, boolean flag)
    {
        this.kind = id;
        this.secondary = data1;
        this.primary = data2;
    }

    /**
     * Kind 28: the handler is bound to the main looper, so anything posted runs on the UI thread.
     */
    public MultiTypeHolder2(UiCallback listener)
    {
        kind = 28;
        secondary = new Handler(Looper.getMainLooper());
        this.primary = listener;
    }

    /**
     * Two values placed at stops 0 and 1.
     */
    public MultiTypeHolder2(int color, int pos)
    {
        kind = 0;

        // Colors in primary and stop positions in secondary are parallel arrays of equal length:
        // index i pairs colors[i] with positions[i].
        primary = new int[]{
            color, pos
        };

        secondary = new float[]{
            0f, 1f
        };
    }

    public MultiTypeHolder2(WindowInsetsAnimation.Bounds bounds)
    {
        kind = 27;
        // The lower bound goes to primary and the upper bound to secondary. toString for kind 27
        // prints them in that order.
        primary = InsetValues.fromPlatform(bounds.getLowerBound());
        secondary = InsetValues.fromPlatform(bounds.getUpperBound());
    }

    /**
     * positions needs at least as many entries as colors; extra ones are ignored. A null element
     * throws when unboxed.
     */
    public MultiTypeHolder2(ArrayList<Integer> colors, ArrayList<Float> positions)
    {
        kind = 0;

        // Only the colors list sets the size, so positions longer than colors are cut short.
        // Positions shorter than colors throw IndexOutOfBoundsException partway through, after
        // some slots are already written.
        int size = colors.size();

        primary = new int[size];
        secondary = new float[size];

        for (int i = 0;i < size;++i)
        {
            ((int[]) primary)[i] = colors.get(i);
            ((float[]) secondary)[i] = positions.get(i);
        }
    }

    /**
     * Kind 22: the spec is shared scratch for scrollToView and findView.
     */
    public MultiTypeHolder2(BoundsHelper mHelper)
    {
        kind = 22;
        this.primary = mHelper;
        BoundsSpec range = new BoundsSpec();
        // Starts with no flags set. scrollToView and findView overwrite the flags before every
        // matches call, so this value is never what they test.
        range.flags = 0;
        this.secondary = range;
    }

    /**
     * Three values placed at stops 0, 0.5 and 1.
     */
    public MultiTypeHolder2(int color, int pos1, int pos2)
    {
        kind = 0;

        primary = new int[]{
            color, pos1, pos2
        };

        secondary = new float[]{
            0f, 0.5f, 1f
        };
    }

    /**
     * Walks 'position' steps of span 1, counting a new group each time the span reaches
     * 'spanCount'. For position ≥ 0 and spanCount ≥ 1 this equals position / spanCount: position
     * 13 with spanCount 7 gives 1, and position 14 gives 2. A spanCount of 0 or less counts a group
     * on every step, so the result is position + 1.
     */
    public static int getSpanGroupIndex(int position, int spanCount)
    {
        int span = 0, group = 0;

        // Each of the first 'position' items takes exactly one span.
        for (int i = 0;i < position;++i)
        {
            ++span;
            // An exactly full group closes, and the next item starts a new group at span 0.
            if (span == spanCount)
            {
                ++group;
                span = 0;
            }
            else if (span > spanCount)
            {
                // Reached only when spanCount is below 1. Otherwise span resets to 0 on reaching
                // spanCount and never goes past it.
                ++group;
                span = 1;
            }
        }

        // Now places the item at 'position' itself. If it doesn't fit in the current group it
        // opens a new one. Position 14, spanCount 7: the loop ends with group 2 and span 0, this
        // makes span 1, which fits, so the result is 2. Position 0, spanCount 1: span becomes 1,
        // which fits, so the result is 0.
        ++span;
        if (span > spanCount)
        {
            ++group;
        }

        return group;
    }

    /**
     * getIdentifier returns 0 when the package has no string of that name; that gives null.
     */
    public String getResourceString(String resName)
    {
        String pkg = (String) secondary;
        Resources res = (Resources) primary;
        // Looks up a resource of type "string" by name in the stored package. The same name in
        // another package is not found.
        int id = res.getIdentifier(resName, "string", pkg);
        if (id == 0)
        {
            return null;
        }
        else
        {
            return res.getString(id);
        }
    }

    /**
     * Writes to a temporary file and then renames it over the installation file, so the target is
     * replaced whole. Status is stored as the enum ordinal, so loadInstallation depends on the
     * enum order staying the same. JSON and IO errors are dropped, leaving the previous file in
     * place.
     */
    public void saveInstallation(InstallationEntry prefs)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("Fid", prefs.fid);
            json.put("Status", prefs.registrationStatus.ordinal());
            json.put("AuthToken", prefs.authToken);
            json.put("RefreshToken", prefs.refreshToken);
            json.put("TokenCreationEpochInSecs", prefs.tokenCreationEpochInSecs);
            json.put("ExpiresInSecs", prefs.expiresInSecs);
            json.put("FisError", prefs.fisError);

            com.google.firebase.FirebaseApp firebaseApp = (com.google.firebase.FirebaseApp) secondary;
            firebaseApp.checkNotDeleted();
            // createTempFile picks a unique name in the files directory, so two saves in progress
            // never write to the same temporary file.
            File tempFile =
                File.createTempFile(
                    "PersistedInstallation",
                    "tmp",
                    firebaseApp.applicationContext.getFilesDir());

            FileOutputStream outputStream = new FileOutputStream(tempFile);
            outputStream.write(json.toString().getBytes("UTF-8"));
            outputStream.close();
            // File.renameTo reports failure by returning false, not by throwing. The check turns
            // that into an IOException so the catch below handles it like any other write failure.
            if (!tempFile.renameTo(getInstallationFile()))
            {
                throw new IOException("unable to rename the tmpfile to PersistedInstallation");
            }
        }
        catch (JSONException | IOException e)
        {
            // Errors are ignored
        }
    }

    /**
     * Clears only the primary SparseIntArray. Secondary keeps its entries.
     */
    public void clearSparseArray()
    {
        ((SparseIntArray) primary).clear();
    }

    /**
     * Reuses the shared spec, overwriting its bounds and flags, and tests the view against a fixed
     * flag set.
     */
    public boolean scrollToView(View view)
    {
        BoundsSpec mSpec = (BoundsSpec) secondary;
        BoundsHelper mHelper = (BoundsHelper) primary;
        // Parent bounds are read fresh on every call, so layout changes between calls are picked
        // up.
        int parentStart = mHelper.getParentStart();
        int parentEnd = mHelper.getParentEnd();
        int start = mHelper.getChildStart(view);
        int end = mHelper.getChildEnd(view);
        mSpec.parentStart = parentStart;
        mSpec.parentEnd = parentEnd;
        mSpec.childStart = start;
        mSpec.childEnd = end;
        // This fixed flag set replaces whatever findView last left in the shared spec.
        mSpec.flags = 24579;
        return mSpec.matches();
    }

    public void insertRange(int index, int range)
    {
        // A null array means no position was ever mapped, so there is nothing to shift and the
        // span list is left as it is.
        if (primary == null)
        {
            return;
        }
        if (index >= ((int[]) primary).length)
        {
            return; // Nothing to insert as data after index is not mapped.
        }
        // Shift the entries after index to make room for the inserted range
        int newTail = index + range;
        // ensureCapacity may replace the array, so every later access re-reads primary through the
        // cast instead of keeping a local copy.
        ensureCapacity(newTail);  // allocate enough capacity
        // ensureCapacity(newTail) guarantees newTail < length, so the copy count is never
        // negative. Entries pushed past the end are lost. Length 11, index 3, range 2: entries
        // 3..8 move to 5..10, and the old entries at 9 and 10 fall off.
        System.arraycopy(
            (int[]) primary, index, (int[]) primary, newTail, ((int[]) primary).length - index - range);
        // The inserted slots hold no known value yet, so they are marked unmapped.
        Arrays.fill((int[]) primary, index, newTail, -1);

        // A null span list means there are no span items to move.
        if (secondary != null)
        {
            for (int i = ((ArrayList<SpanItem>) secondary).size() - 1;i >= 0;--i)
            {
                SpanItem ij = ((ArrayList<SpanItem>) secondary).get(i);
                // Spans at or after the insertion point move up by range. Inserting 2 at 3 moves a
                // span at 5 to 7, and a span at 2 stays where it is.
                if (ij.position >= index)
                {
                    // 当前映射与插入索引相关联,我们增加来容纳新位置
                    ij.position += range;
                }
            }
        }
    }

    /**
     * The reverse of insertRange. Entries after the range slide down by range, and the vacated
     * tail is filled with -1. Spans inside [index, index + range) are dropped, and later ones move
     * down. Deleting 2 at 3 drops a span at 4 and moves a span at 6 to 4.
     */
    public void deleteRange(int index, int range)
    {
        if (primary == null)
        {
            return;
        }

        if (index >= ((int[]) primary).length)
        {
            return; // Nothing to delete as data after index is not mapped.
        }

        // newTail would contain all elements that are to the right of the range.
        int newTail = index + range;
        // Grows the array if needed so newTail stays inside it and the copy count below is at
        // least zero.
        ensureCapacity(newTail); // allocate enough capacity

        // Length 11, index 3, range 2: entries 5..10 move down to 3..8. The fill below then marks
        // 9 and 10 as unmapped.
        System.arraycopy(
            (int[]) primary, newTail, (int[]) primary, index, ((int[]) primary).length - index - range);
        Arrays.fill((int[]) primary, ((int[]) primary).length - range,
            ((int[]) primary).length, -1);

        if (secondary != null)
        {
            // Iterating from the end keeps remove(i) from skipping the element that slides into
            // slot i.
            for (int i = ((ArrayList<SpanItem>) secondary).size() - 1;i >= 0;--i)
            {
                SpanItem ij = ((ArrayList<SpanItem>) secondary).get(i);
                if (ij.position >= index)
                {
                    if (ij.position < newTail) // within deleted range
                    {
                        ((ArrayList<SpanItem>) secondary).remove(i);
                    }
                    else
                    {
                        ij.position -= range;
                    }
                }
            }
        }
    }

    /**
     * Bit 4 selects head and bit 8 selects tail, as set by putCallback. The return is null when
     * the key is absent or the bit is not set. The entry stays in the map while either of the two
     * bits is still set.
     */
    public HolderBounds removeStatus(ItemHolder key, int statusToRemove)
    {
        HolderMap map = (HolderMap) primary;
        // indexOfKey is negative for an absent key, which falls through to return null.
        int index = map.indexOfKey(key);
        if (index >= 0)
        {
            PoolEntry entry = (PoolEntry) map.valueAt(index);
            if (entry != null)
            {
                int flags = entry.flags;
                if ((flags & statusToRemove) != 0)
                {
                    // Clears only the requested bits. Other bits already set on the entry are
                    // kept.
                    flags &= ~statusToRemove;
                    entry.flags = flags;
                    // 删除回调,如果它被询问并放回池

                    HolderBounds item;
                    if (statusToRemove == 4)
                    {
                        item = entry.head;
                    }
                    else if (statusToRemove == 8)
                    {
                        item = entry.tail;
                    }
                    else
                    {
                        ErrorReporter.illegalArgument("Must provide flag PRE or POST");
                        return null;
                    }

                    // If the flag/callback combo became empty, remove entire entry from mItems
                    // 如果标志/回调组合变空,则从map中删除完整的条目
                    if ((flags & 0xc) == 0)
                    {
                        map.removeAt(index);
                        // References are cleared before release so a pooled entry holds no stale
                        // holder bounds when it is handed out again.
                        entry.flags = 0;
                        entry.head = null;
                        entry.tail = null;
                        PoolEntry.pool.release(entry);
                    }

                    return item;
                }
            }
        }
        return null;
    }

    /**
     * A missing or unreadable file becomes an empty JSON object. The fields then take their
     * defaults: null strings, 0 numbers, and status ordinal 0. The file is read in 16 KiB chunks
     * until end of stream.
     */
    public InstallationEntry loadInstallation()
    {
        JSONObject json;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[16384];
        int length;

        // try-with-resources closes the stream whether the read ends normally or with an
        // exception.
        try (FileInputStream inStream = new FileInputStream(getInstallationFile()))
        {
            // read returns -1 at end of stream. Every chunk before that, including a short last
            // one, is appended with its real length.
            while ((length = inStream.read(chunk, 0, chunk.length)) >= 0)
            {
                buffer.write(chunk, 0, length);
            }
            json = new JSONObject(buffer.toString());
        }
        catch (IOException | JSONException ex)
        {
            json = new JSONObject();
        }

        // optString with a null default gives null when the key is absent, not an empty string.
        String fid = json.optString("Fid", null);
        int intRegistrationStatus = json.optInt("Status", 0);
        String authToken = json.optString("AuthToken", null);
        String refreshToken = json.optString("RefreshToken", null);
        // The field named "TokenCreationEpochInSecs" is read into tokenExpirationTimestamp. Both
        // this and "ExpiresInSecs" default to 0 when absent.
        long tokenExpirationTimestamp = json.optLong("TokenCreationEpochInSecs", 0);
        long expiresIn = json.optLong("ExpiresInSecs", 0);
        String fisError = json.optString("FisError", null);
        int entryFlag = InstallationEntry.FLAGS;
        // Bit 1: expiresInSecs set, bit 2: tokenCreationEpochInSecs set
        byte required = (byte) ((byte) (0 | 2) | 1);
        // A stored ordinal outside the enum range throws here; it is not caught.
        PersistedInstallation$RegistrationStatus status = PersistedInstallation$RegistrationStatus.values()[intRegistrationStatus];
        if (status != null)
        {
            byte present = (byte) ((byte) (required | 2) | 1);
            if (present == 3)
            {
                return new InstallationEntry(fid, status, authToken, refreshToken, expiresIn,
                    tokenExpirationTimestamp, fisError);
            }
            StringBuilder missing = new StringBuilder();
            if ((present & 1) == 0)
            {
                missing.append(" expiresInSecs");
            }
            if ((present & 2) == 0)
            {
                missing.append(" tokenCreationEpochInSecs");
            }
            ErrorReporter.illegalState(TextConcat.concat("Missing required properties:", missing));
            return null;
        }
        NullChecks.nullValue("Null registrationStatus");
        return null;
    }

    /**
     * Clears bit 1 only. Unlike removeStatus, the entry stays in the map even if its flags become
     * 0.
     */
    public void clearFlag(ItemHolder key)
    {
        // get returns null for a key that was never added or was already removed, and that case
        // does nothing.
        PoolEntry entry = (PoolEntry) ((HolderMap) primary).get(key);
        if (entry == null)
        {
            return;
        }
        entry.flags &= ~1;
    }

    /**
     * Scans from the end and marks only the last slot holding this exact object, compared by
     * reference, as DELETED. The garbage flag lets the array compact later instead of shifting
     * now. The map entry is then cleared and pooled.
     */
    public void removeKey(ItemHolder key)
    {
        LongHolderArray appearingList = (LongHolderArray) secondary;
        for (int i = appearingList.size() - 1;i >= 0;i--)
        {
            // Compares by reference, so an equal but distinct holder does not match.
            if (key == appearingList.valueAt(i))
            {
                Object ej = appearingList.values[i];
                Object ek = ArrayMarkers.DELETED;

                // A slot already marked DELETED is left alone and does not set the garbage flag
                // again.
                if (ej != ek)
                {
                    appearingList.values[i] = ek;
                    appearingList.garbage = true;
                }
                break;
            }
        }

        // remove returns the previous value. It is null when the key was absent, in which case
        // nothing is pooled.
        PoolEntry entry = (PoolEntry) ((HolderMap) primary).remove(key);
        if (entry != null)
        {
            entry.flags = 0;
            entry.head = null;
            entry.tail = null;
            PoolEntry.pool.release(entry);
        }
    }

    public void addEntry(Object val, String key)
    {
        // Stored as key first, then value. String concatenation turns a null value into "null"
        // instead of throwing.
        String str = key + "=" + val;
        ((ArrayList<String>) primary).add(str);
    }

    /**
     * primary[0] is the write offset into the byte buffer and advances by length. The stream is
     * closed even when the read throws.
     */
    @Override
    public void readFully(QueueFileInputStream in, int length)
        throws IOException
    {
        try
        {
            // The read goes into the shared byte array at the current offset. The offset only
            // advances if the read returns without throwing.
            in.read((byte[]) secondary, ((int[]) primary)[0], length);
            ((int[]) primary)[0] += length;
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Sets tail and bit 8; removeStatus(key, 8) later returns this callback. A missing entry is
     * taken from the pool.
     */
    public void putCallback(ItemHolder key, HolderBounds callback)
    {
        HolderMap map = (HolderMap) primary;
        PoolEntry entry = (PoolEntry) map.get(key);
        if (entry == null)
        {
            // A pooled entry is reused when one is free. Its flags start where the last release
            // left them, at 0.
            entry = PoolEntry.obtain();
            map.put(key, entry);
        }
        entry.tail = callback;
        // OR-ing keeps any bits already set, so a head set earlier stays valid alongside the new
        // tail.
        entry.flags |= 8;
    }

    @Override
    public void onComplete(TaskHandle task)
    {
        PendingTaskRegistry registry = (PendingTaskRegistry) primary;
        TaskSource source = (TaskSource) secondary;
        // Removal happens under registry.lock, so it is serialized with any other code that
        // synchronizes on that lock while changing pendingSources.
        synchronized (registry.lock)
        {
            registry.pendingSources.remove(source);
        }
    }

    /**
     * Traces of up to 1024 frames come back unchanged. Only strategies[0] is consulted, and it
     * receives the untrimmed trace. If its result is still over 1024, the TrimmingStrategy
     * fallback trims it.
     */
    @Override
    public StackTraceElement[] trimStackTrace(StackTraceElement[] elements)
    {
        if (elements.length <= 1024)
        {
            return elements;
        }
        StackTraceTrimmer[] strategies = (StackTraceTrimmer[]) primary;
        StackTraceElement[] trimmed = elements;
        for (int i = 0;i < 1;i++)
        {
            StackTraceTrimmer strategy = strategies[i];
            if (trimmed.length <= 1024)
            {
                break;
            }
            trimmed = strategy.trimStackTrace(elements);
        }
        if (trimmed.length > 1024)
        {
            return ((TrimmingStrategy) secondary).trimStackTrace(trimmed);
        }
        return trimmed;
    }

    @Override
    public Object get()
    {
        switch (kind)
        {
            // Builds a new ContextService on every call. The config is fetched from the dependency
            // holder each time, not cached here.
            case 4:
            {
                Context context = (Context) ((ContextRef) primary).value;
                ServiceConfig config = (ServiceConfig) ((DependencyHolder) secondary).get();
                return new ContextService(context, config);
            }
            default:
            {
                // A new EventStore is built on every call, with its own clocks and the schema
                // fetched from primary at this point.
                ClockSource firstClock = new ClockSource(12);
                ClockSource secondClock = new ClockSource(11);
                Object schemaValue = ((InstanceProvider) primary).get();
                InstanceProvider nameProvider = (InstanceProvider) secondary;
                DatabaseSchema schema = (DatabaseSchema) schemaValue;
                StoreSettings settings = StoreSettings.DEFAULT;
                return new EventStore(firstClock, secondClock, settings, schema, nameProvider);
            }
        }
    }

    /**
     * Kind 24 dispatches the insets to every page and keeps, per side, the smallest value any page
     * returns. Insets already consumed are returned unchanged. The rect is reused across calls.
     */
    @Override
    public InsetsCompat onApplyWindowInsets(View view, InsetsCompat insets)
    {
        switch (kind)
        {
            case 24:
            {
                // Reduce the insets to those consumed by none of the pages
                ViewGroup pager = (ViewPager) secondary;
                // The pager applies the insets to itself first. If it consumes them, the children
                // are never consulted.
                InsetsCompat applied = ViewInsetsHelper.onApplyInsets(view, insets);
                if (!applied.impl.isConsumed())
                {
                    Rect rect = (Rect) primary;
                    rect.left = applied.getLeft();
                    rect.top = applied.getTop();
                    rect.right = applied.getRight();
                    rect.bottom = applied.getBottom();
                    int childCount = pager.getChildCount();
                    for (int i = 0;i < childCount;i++)
                    {
                        // Every child receives the same insets the pager applied, not the values
                        // already narrowed by earlier children.
                        InsetsCompat childInsets = ViewInsetsHelper.dispatchInsets(pager.getChildAt(i), applied);
                        rect.left = Math.min(childInsets.getLeft(), rect.left);
                        rect.top = Math.min(childInsets.getTop(), rect.top);
                        rect.right = Math.min(childInsets.getRight(), rect.right);
                        rect.bottom = Math.min(childInsets.getBottom(), rect.bottom);
                    }
                    // Pages returning left insets of 0 and 16 against a pager value of 24 give a
                    // left inset of 0, because the smallest value wins.
                    applied = applied.replace(rect.left, rect.top, rect.right, rect.bottom);
                }
                return applied;
            }
            default:
            {
                // The stored initial padding is copied so the listener can change the copy without
                // altering the original.
                InsetsPaddingListener listener = (InsetsPaddingListener) primary;
                PaddingSnapshot initial = (PaddingSnapshot) secondary;
                PaddingSnapshot padding = new PaddingSnapshot();
                padding.start = initial.start;
                padding.top = initial.top;
                padding.end = initial.end;
                padding.bottom = initial.bottom;
                return listener.onInsets(view, insets, padding);
            }
        }
    }

    /**
     * Marks every slot unmapped but keeps the array length; the span list is dropped.
     */
    public void reset()
    {
        if (primary != null)
        {
            // Keeping the length avoids reallocating on the next ensureCapacity for positions
            // within the old size.
            Arrays.fill((int[]) primary, -1);
        }
        secondary = null;
    }

    /**
     * The int array maps positions to values, with -1 meaning unmapped. The first allocation is
     * max(n, 10) + 1, so n = 3 gives 11 and n = 25 gives 26. Later growth doubles the old length
     * until it exceeds n: length 11 with n = 30 goes to 22, then 44. The length is therefore never
     * below 11, which lets the doubling loop finish. New slots are filled with -1, and old slots
     * keep their values.
     */
    public void ensureCapacity(int context)
    {
        if (primary == null)
        {
            final int[] mLocalStatuses = new int[Math.max(context, 10) + 1];
            primary = mLocalStatuses;
            Arrays.fill((int[]) primary, -1);
        }
        else if (context >= ((int[]) primary).length)
        {
            // Assign a new array with old contents, old elements will be mapped as before.
            int[] oldStatuses = (int[]) primary;
            int newLength = oldStatuses.length;
            // Starts from the current length, never below 11, so doubling always makes progress
            // and ends once newLength > context.
            while (newLength <= context)
            {
                // Double the array length until the new size covers context.
                newLength *= 2;
            }
            final int[] mLocalStatuses = new int[newLength];
            System.arraycopy(oldStatuses, 0,
                mLocalStatuses, 0, oldStatuses.length);
            primary = mLocalStatuses;
            // Only the new tail is filled with -1. The copied range keeps its mapped values.
            Arrays.fill(mLocalStatuses, oldStatuses.length, mLocalStatuses.length, -1);
        }
    }

    /**
     * Scans children from start toward end, end excluded, stepping by ±1, so start == end returns
     * null at once. The first child matching boundsFlag wins outright. Otherwise the last child
     * matching preferredBoundsFlag is returned. A flag of 0 skips that test.
     */
    public View findView(int start, int end, int boundsFlag, int preferredBoundsFlag)
    {
        BoundsSpec mSpec = (BoundsSpec) secondary;
        BoundsHelper mHelper = (BoundsHelper) primary;

        final int start1 = mHelper.getParentStart();
        final int end1 = mHelper.getParentEnd();
        // The scan moves toward end from either side, so start greater than end walks backward.
        final int diff = end > start ? 1 : -1;

        View preferredMatch = null;
        for (int i = start;i != end;i += diff)
        {
            final View child;
            switch (mHelper.kind)
            {
                case 0:
                    child = mHelper.layout.getChildAt(i);
                    break;
                default:
                    child = mHelper.layout.getChildAt(i);
                    break;
            }
            int childStart = mHelper.getChildStart(child);

            int childEnd = mHelper.getChildEnd(child);

            // The spec is shared scratch, so all four bounds are rewritten for each child. The
            // parent bounds are read once, before the loop.
            mSpec.parentStart = start1;
            mSpec.parentEnd = end1;
            mSpec.childStart = childStart;
            mSpec.childEnd = childEnd;

            if (boundsFlag != 0)
            {
                mSpec.flags = boundsFlag;
                if (mSpec.matches())
                {
                    return child;
                }
            }
            if (preferredBoundsFlag != 0)
            {
                mSpec.flags = preferredBoundsFlag;
                if (mSpec.matches())
                {
                    // A later match keeps replacing an earlier one, so the last preferred child
                    // seen along the scan direction is returned.
                    preferredMatch = child;
                }
            }
        }
        return preferredMatch;
    }

    /**
     * The name-to-class map is built once from the service metadata and cached in secondary. An
     * empty map is cached too, so a failed lookup is not retried. 128 is
     * PackageManager.GET_META_DATA.
     */
    public CctBackendFactory getBackendFactory(String name)
    {
        if ((Map) secondary == null)
        {
            Context context = (Context) primary;
            BaseBundle metadata;
            try
            {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null)
                {
                    Log.w("BackendRegistry", "Context has no PackageManager.");
                    metadata = null;
                }
                else
                {
                    // Looks up the TransportBackendDiscovery service declared by this app's own
                    // package. Its metadata holds the backend entries.
                    ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(context,
                        TransportBackendDiscovery.class), 128);
                    if (serviceInfo != null)
                    {
                        metadata = serviceInfo.metaData;
                    }
                    else
                    {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.");
                        metadata = null;
                    }
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                Log.w("BackendRegistry", "Application info not found.");
                metadata = null;
            }
            Map backends;
            if (metadata == null)
            {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.");
                backends = Collections.EMPTY_MAP;
            }
            else
            {
                // Entries "backend:<class>" list the names that class serves, comma separated
                HashMap backendMap = new HashMap<>();
                for (String key : metadata.keySet())
                {
                    Object value = metadata.get(key);
                    if (value instanceof String && key.startsWith("backend:"))
                    {
                        // A limit of -1 keeps trailing empty pieces, and the trim and isEmpty
                        // check below drop them. "a, b," gives names a and b.
                        String[] parts = ((String) value).split(",", -1);
                        for (String part : parts)
                        {
                            String trimmed = part.trim();
                            if (!trimmed.isEmpty())
                            {
                                // substring(8) strips the "backend:" prefix. If two keys list the
                                // same name, whichever key comes last in iteration wins, and
                                // Bundle key order is not defined.
                                backendMap.put(trimmed, key.substring(8));
                            }
                        }
                    }
                }
                backends = backendMap;
            }
            secondary = backends;
        }
        String className = (String) ((Map) secondary).get(name);
        if (className == null)
        {
            return null;
        }
        // The class needs a no-argument constructor. Any reflection failure is logged and gives
        // null.
        try
        {
            // Creates a new factory on every call. Only the name-to-class map is cached, not the
            // instances.
            return (CctBackendFactory) Class.forName(className).asSubclass(CctBackendFactory.class)
                .getDeclaredConstructor(null).newInstance(null);
        }
        catch (ClassNotFoundException e)
        {
            Log.w("BackendRegistry", "Class " + className + " is not found.", e);
        }
        catch (IllegalAccessException e)
        {
            Log.w("BackendRegistry", "Could not instantiate " + className + ".", e);
        }
        catch (InstantiationException e)
        {
            Log.w("BackendRegistry", "Could not instantiate " + className + ".", e);
        }
        catch (NoSuchMethodException e)
        {
            Log.w("BackendRegistry", "Could not instantiate ".concat(className), e);
        }
        catch (InvocationTargetException e)
        {
            Log.w("BackendRegistry", "Could not instantiate ".concat(className), e);
        }
        return null;
    }

    /**
     * The directory is only named here, not created on disk.
     */
    public File getVolleyCacheDir()
    {
        if ((File) primary == null)
        {
            // Resolved against the context's cache directory when first needed, then reused for
            // every later call.
            primary = new File(((Context) secondary).getCacheDir(), "volley");
        }
        return (File) primary;
    }

    /**
     * Loads settings on the executor and blocks until they arrive. With null settings nothing is
     * cached and the returned task still completes. expires_at is added to the JSON before
     * caching, so the cache file carries the expiry. A failed cache write is only logged, and the
     * settings are still applied.
     */
    @Override
    public TaskHandle then(Object value) throws InterruptedException, ExecutionException, JSONException
    {
        // The incoming value carries nothing used here. Only the completion of the previous step
        // matters.
        Void ignored = (Void) value;
        com.google.firebase.crashlytics.internal.settings.SettingsController controller =
            (com.google.firebase.crashlytics.internal.settings.SettingsController) secondary;
        // Submits the load to the executor and blocks this thread on get until it finishes. A
        // failure in the load surfaces as ExecutionException.
        JSONObject settingsJson = (JSONObject) ((com.google.firebase.crashlytics.internal.concurrency.a) primary).c.g
            .submit(new TaskCallable(1, this)).get();
        FileWriter writer = null;
        if (settingsJson != null)
        {
            SettingsData settings = controller.settingsJsonParser.parse(settingsJson);
            DependencyHolder cachedSettingsIo = controller.cachedSettingsIo;
            long expiresAt = settings.expiresAtMillis;
            if (Log.isLoggable("FirebaseCrashlytics", 2))
            {
                Log.v("FirebaseCrashlytics", "Writing settings to cache file...", null);
            }
            try
            {
                // This mutates the same JSON object that logSettings prints below, so the log also
                // shows expires_at.
                settingsJson.put("expires_at", expiresAt);
                writer = new FileWriter((File) cachedSettingsIo.primary);
                writer.write(settingsJson.toString());
                writer.flush();
            }
            catch (Exception e)
            {
                Log.e("FirebaseCrashlytics", "Failed to cache settings", e);
            }
            finally
            {
                // Runs whether or not the write succeeded, and also when the FileWriter could not
                // be created and writer is still null.
                IoUtils.closeOrLog(writer, "Failed to close settings writer.");
            }
            com.google.firebase.crashlytics.internal.settings.SettingsController.logSettings(settingsJson, "Loaded settings: ");
            String instanceId = controller.settingsRequest.instanceId;
            SharedPreferences.Editor editor = controller.context
                .getSharedPreferences("com.google.firebase.crashlytics", 0).edit();
            editor.putString("existing_instance_identifier", instanceId);
            // apply writes the preference asynchronously and does not report failure.
            editor.apply();
            // The settings are stored before the task is completed, so code woken by the task
            // already sees them in controller.settings.
            controller.settings.set(settings);
            ((TaskSource) controller.settingsTask.get()).trySetResult(settings);
        }
        // Always returns an already completed task, whether or not any settings were loaded.
        return CommonUtils.completedTask(null);
    }

    /**
     * Each FirebaseApp has its own file, named by its persistence key, in the no-backup directory.
     * A file found in the backed-up files directory is moved there once. If that move fails, the
     * old path is returned without being cached, so the move is tried again on the next call.
     */
    public File getInstallationFile()
    {
        // The outer check avoids taking the lock once the path is cached. The inner check stops
        // two threads that both saw null from building the path twice.
        if ((File) primary == null)
        {
            synchronized (this)
            {
                if ((File) primary == null)
                {
                    // The persistence key makes the name unique per FirebaseApp, so several apps
                    // in one process never share a file.
                    String fileName = "PersistedInstallation." + ((com.google.firebase.FirebaseApp) secondary).getPersistenceKey() + ".json";
                    com.google.firebase.FirebaseApp firebaseApp = (com.google.firebase.FirebaseApp) secondary;
                    firebaseApp.checkNotDeleted();

                    File preferenceDir = firebaseApp.applicationContext.getNoBackupFilesDir();
                    primary = new File(preferenceDir, fileName);
                    // Migration is attempted only when the no-backup file is absent. An existing
                    // file there always takes precedence over an old copy.
                    if (!((File) primary).exists())
                    {
                        firebaseApp.checkNotDeleted();
                        File oldLocation = new File(firebaseApp.applicationContext.getFilesDir(), fileName);
                        if (oldLocation.exists() && !oldLocation.renameTo((File) primary))
                        {
                            Log.e(
                                "PersistedInstallation",
                                "Unable to move the file from back up to non back up directory",
                                new IOException("Unable to move the file from back up to non back up directory"));
                            return oldLocation; // 老路，还没移动
                        }
                    }
                }
            }
        }
        return (File) primary;
    }

    /**
     * Kind 12 reads 9 strengths, so that array needs at least 9 entries.
     */
    @Override
    public String toString()
    {
        int kind = this.kind;
        int i = 0;
        switch (kind)
        {
            case 9:
            {
                // The initial capacity is only a size hint. Longer output grows the builder as
                // needed.
                StringBuilder builder = new StringBuilder(100);
                builder.append(this.secondary.getClass().getSimpleName());
                builder.append('{');
                ArrayList entries = (ArrayList) this.primary;
                int size = entries.size();
                for (;i < size;i++)
                {
                    builder.append((String) entries.get(i));
                    // Separators go between entries only. Two entries on a Foo give "Foo{a=1,
                    // b=2}", and no entries give "Foo{}".
                    if (i < size - 1)
                    {
                        builder.append(", ");
                    }
                }
                return builder.append('}').toString();
            }
            case 12:
            {
                GoalVariable variable = (GoalVariable) this.primary;
                // A null variable skips the loop, giving "[ ] null".
                String text = "[ ";
                if (variable != null)
                {
                    for (;i < 9;i++)
                    {
                        text = text + ((GoalVariable) this.primary).strengths[i] + " ";
                    }
                }
                return text + "] " + (GoalVariable) this.primary;
            }
            case 27:
                return "Bounds{lower=" + (InsetValues) this.primary + " upper=" + (InsetValues) this.secondary + "}";
            default:
                // Every other kind falls back to Object.toString: class name and hash code.
                return super.toString();
        }
    }
}
