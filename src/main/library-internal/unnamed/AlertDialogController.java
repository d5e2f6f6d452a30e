/*
 * Holds the state and views of an alert dialog: its title, message, icon, buttons, list and scroll
 * views, and the layout resources used to build them. The constructor reads those layout ids and
 * the show-title flag once from the alertDialogStyle attributes and keeps only a weak reference to
 * the dialog in a DialogRefHolder. inflateOrReplace picks which of two candidate views becomes a
 * dialog section container.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$RecycleListView;
import androidx.core.widget.NestedScrollView;

import com.cytatia.app.alarm.clock.pro.R;

import java.lang.ref.WeakReference;

public final class AlertDialogController {
    public CharSequence mTitle;
    public AlertController$RecycleListView mListView;
    public Button mButtonPositive;
    public Button mButtonNegative;
    public Button mButtonNeutral;
    public NestedScrollView mScrollView;
    public Drawable mIcon;
    public ImageView mIconView;
    public TextView mTitleView;
    public TextView mMessageView;
    public View mCustomTitleView;
    public ListAdapter mAdapter;
    /**
     * Starts at -1, below any valid list index.
     */
    public int checkedItem = -1;
    public final IndexedCallback handler = new IndexedCallback(1, this);
    public final Context mContext;
    public final CompatAlertDialog mDialogInterface;
    public final Window mWindow;
    public final DialogRefHolder mDialogInterfaceWeakReference;
    public final int mAlertDialogLayout;
    public final int mListLayout;
    public final int mSingleChoiceItemLayout;
    public final int mListItemLayout;
    public final boolean mShowTitle;

    public AlertDialogController(Context context, CompatAlertDialog dialogInterface, Window window) {
        this.mContext = context;
        this.mDialogInterface = dialogInterface;
        this.mWindow = window;
        DialogRefHolder weakReference = new DialogRefHolder();
        // The holder keeps the dialog only weakly, so a reference to the holder alone does not
        // keep the dialog alive.
        weakReference.dialogRef = new WeakReference<>(dialogInterface);
        this.mDialogInterfaceWeakReference = weakReference;
        // Attribute indexes follow StyleableAttrs.ALERT_DIALOG; some values are read and
        // discarded.
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(null, StyleableAttrs.ALERT_DIALOG, R.attr.alertDialogStyle, 0);
        this.mAlertDialogLayout = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.getResourceId(2, 0);
        this.mListLayout = obtainStyledAttributes.getResourceId(4, 0);
        obtainStyledAttributes.getResourceId(5, 0);
        this.mSingleChoiceItemLayout = obtainStyledAttributes.getResourceId(7, 0);
        this.mListItemLayout = obtainStyledAttributes.getResourceId(3, 0);
        this.mShowTitle = obtainStyledAttributes.getBoolean(6, true);
        obtainStyledAttributes.getDimensionPixelSize(1, 0);
        // The TypedArray must not be used after recycle, so every value is read above this line.
        obtainStyledAttributes.recycle();
        dialogInterface.getDelegate().requestFeature(1);
    }

    /**
     * With no first view, the second is used, inflated if it is a ViewStub. Otherwise the second
     * view is removed from its parent and the first is used, inflated if it is a stub. Both null
     * returns null, and a result that is not a ViewGroup throws ClassCastException.
     */
    public static ViewGroup inflateOrReplace(final View view, final View view2) {
        if (view == null) {
            if (view2 instanceof ViewStub) {
                return (ViewGroup)((ViewStub)view2).inflate();
            }
            return (ViewGroup)view2;
        }
        else {
            if (view2 != null) {
                ViewGroup group = null;
                final ViewParent parent = view2.getParent();
                if (parent instanceof ViewGroup) {
                    group = (ViewGroup)parent;
                }
                if (group != null) {
                    group.removeView(view2);
                }
            }
            if (view instanceof ViewStub) {
                return (ViewGroup)((ViewStub)view).inflate();
            }
            return (ViewGroup)view;
        }
    }


}
