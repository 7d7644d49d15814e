/*
 * Shows the key map editor for one emulator, whose name comes from the fragment arguments written
 * by Companion.create. On attach it gets a KeyMapModel, publishes the emulator's controller
 * widgets into the model's key map LiveData and starts the model's KeyMapStore for that emulator.
 * Pause stops that store. Between start and stop it listens on EventBus for asset download events
 * and publishes the widgets again after a download that is neither in progress nor failed. The
 * PadLayout in the inflated view is given this fragment and attached to its lifecycle, and views
 * are looked up through an id cache that is emptied with the view.
 */
package com.zalbevo.starfish.ui.fragment;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.common.StarfishUtils;
import app.overlay.ControllerLayouts;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.ui.ButtonAssetDownloadActivity;
import com.zalbevo.starfish.ui.vm.KeyMapModel;
import com.zalbevo.starfish.ui.widget.keymapeditor.PadLayout;

import event.AssetDownloadEvent;

import keymap.KeyMapStore;

import kotlin.collections.CollectionsKt;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public final class FragmentKeyMapEditor extends Fragment {

    /**
     * Views keyed by boxed view id, filled lazily by findCachedView and emptied in onDestroyView
     * so that a view from a destroyed hierarchy is never handed out.
     */
    public Map viewCache;
    /**
     * Set only in onAttach from the arguments; the monitoring and refresh methods throw
     * UninitializedPropertyAccessException while it is still null.
     */
    private String emulator;
    private KeyMapModel keyMapModel;
    public static final Companion Companion = new Companion(null);

    public FragmentKeyMapEditor() {
        this.viewCache = new LinkedHashMap<>();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = this.getArguments();
        // A missing arguments bundle and a missing key both lead to the toast branch, which leaves
        // emulator and keyMapModel unset.
        String emulator = arguments != null ? arguments.getString("emulator") : null;
        if (emulator == null) {
            Toast.makeText(context, "invalidate emulator", Toast.LENGTH_LONG).show();
        } else {
            this.emulator = emulator;
            // The model is scoped to this fragment, so it survives configuration changes of the
            // fragment but not its final removal.
            ViewModel model = ViewModelProviders.of(this).get(KeyMapModel.class);
            Intrinsics.checkExpressionValueIsNotNull(model, "of(this).get(KeyMapModel::class.java)");
            this.keyMapModel = (KeyMapModel)model;
            // Both calls read the two fields assigned just above, so they must stay after those
            // assignments.
            this.refreshKeyMap();
            this.startMonitoring();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_keymap_editor, null);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onMessageEvent(AssetDownloadEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        if (!event.isDownloading() && !event.isFailed()) {
            this.refreshKeyMap();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        this.stopMonitoring();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events are handled only between start and stop.
        EventBus.getDefault().register(this);
        // While hasDpadNoneFlag returns false, ButtonAssetDownloadActivity is launched again every
        // time the fragment starts.
        if (!StarfishUtils.hasDpadNoneFlag(this.getContext())) {
            this.startActivity(new Intent(this.getContext(), ButtonAssetDownloadActivity.class));
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        ((PadLayout)this.findCachedView(R.id.padLayout)).setFragment(this);
        // The observer follows the fragment's lifecycle rather than the view's, and PadLayout must
        // be a LifecycleObserver for this call to compile.
        this.getLifecycle().addObserver(((PadLayout)this.findCachedView(R.id.padLayout)));
    }

    /**
     * Starts the model's KeyMapStore for this emulator; it throws unless onAttach has already set
     * both fields.
     */
    private final void startMonitoring() {
        KeyMapModel mData = this.keyMapModel;
        if (mData == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mData");
        }

        KeyMapStore instance = mData.getKeyMapStore();
        Context context = this.getContext();

        String mEmulator = this.emulator;
        if (mEmulator == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mEmulator");
        }

        instance.start(context, mEmulator);
    }

    /**
     * Counterpart of startMonitoring, with the same requirement that both fields are set.
     */
    private final void stopMonitoring() {
        KeyMapModel mData = this.keyMapModel;
        if (mData == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mData");
        }

        KeyMapStore instance = mData.getKeyMapStore();
        Context context = this.getContext();

        String mEmulator = this.emulator;
        if (mEmulator == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mEmulator");
        }

        instance.stop(context, mEmulator);
    }

    /**
     * Copies the widgets from ControllerLayouts into a new list with toList and sets that list as
     * the key map value; setValue must be called on the main thread.
     */
    private final void refreshKeyMap() {
        KeyMapModel mData = this.keyMapModel;
        if (mData == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mData");
        }

        MutableLiveData data = mData.getKeyMap();
        ControllerLayouts controllerLayouts = ControllerLayouts.instance;
        Context context = this.getContext();

        String emulator = this.emulator;
        if (emulator == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mEmulator");
        }

        data.setValue(CollectionsKt.toList(controllerLayouts.getWidgets(context,  emulator, false)));
    }

    public static final FragmentKeyMapEditor newInstance(String emulator) {
        return Companion.create(emulator);
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Example: the first call for padLayout misses the cache, finds the view under getView() and
     * stores it, and later calls return the cached view. It returns null without caching when
     * there is no root view or no view with that id.
     */
    public View findCachedView(int id) {
        Map cache = this.viewCache;
        View view = (View)cache.get(id);
        if(view == null){
            View root = this.getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    cache.put(id, view);

                    return view;
                }
            }
            return null;
        }
        return view;
    }

    public static final class Companion {
        public final FragmentKeyMapEditor create(String emulator) {
            // Throws on a null emulator; the value is stored under the same key that onAttach
            // reads.
            Intrinsics.checkParameterIsNotNull(emulator, "emulator");
            FragmentKeyMapEditor keySettingFragment = new FragmentKeyMapEditor();
            Bundle bundle = new Bundle();
            bundle.putString("emulator", emulator);
            keySettingFragment.setArguments(bundle);
            return keySettingFragment;
        }

        private Companion() {
        }

        /**
         * Takes the Kotlin default-constructor marker; the static Companion field is built through
         * it with null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
