/*
 * Runs an editor screen for one game's super buttons: it reads the game from the launching intent,
 * lays out draggable images that mirror the controller layout, fills a shared view model from
 * stored button entries, and saves them on every stop. onCreate checks the extras, binds views and
 * observes the view model's selected super button and selected entry, then does the size-dependent
 * work from a layout listener on the decor view. Side menu clicks, asset download events and view
 * model changes all drive the same helpers. Those helpers walk superButtonViews and read each
 * view's SuperButtonItem tag.
 */
package com.zalbevo.starfish.ui

import androidx.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.appcompat.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.ButterKnife
import butterknife.OnClick

import com.zalbevo.starfish.R
import com.zalbevo.starfish.ui.vm.SuperButtonViewModel
import com.zalbevo.starfish.ui.widget.superbtneditor.DockLayout
import com.zalbevo.starfish.util.GameHelper

import com.zalbevo.starfish.R.id as ViewIds
import app.common.StarfishUtils
import app.common.WechatLogin
import app.overlay.ControllerLayouts
import app.widget.ScalableLayoutWidget
import app.view.ViewExtensionsKt.addLayoutListener
import app.storage.ButtonStore

import gamepad.ButtonResolver
import gamepad.ButtonResolver.Button2 as Btn
import gamepad.ButtonResolver.InputType

import drag.DragImageView

import event.MessageEvent
import event.AssetDownloadEvent

import model.ButtonEntry
import model.SuperButtonItem

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SuperBtnEditorActivity : AppCompatActivity() {

    /**
     * -1 means no game id was passed, in which case the emulator and path extras must both be
     * present.
     */
    private var gameId = 0
    /**
     * Set either from the extra or, when a game id exists, from the game's database row, which
     * overrides the extra.
     */
    private lateinit var gameEmulator: String
    private var gamePath: String? = null
    /**
     * Holds every view added through addDockItem, each tagged with a SuperButtonItem that the
     * image and visibility passes read back.
     */
    private val superButtonViews = mutableListOf<DragImageView>()

    private lateinit var viewModel: SuperButtonViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On bad extras the activity has already called finish(), so layout, binding and the view
        // model are skipped.
        if (!readIntentExtras()) {
            return
        }
        setContentView(R.layout.activity_super_button_editor)
        ButterKnife.bind(this)

        viewModel = ViewModelProviders.of(this).get(SuperButtonViewModel::class.java)
        // Any change of the selected super button, including one made by switchSuperButton itself,
        // comes back here; the non-null assertion assumes the value is never cleared.
        viewModel.selectedSuper.observe(this) { button -> onCurrentChanged(button!!) }
        // The entry itself is ignored; any change only re-runs the visibility pass.
        viewModel.selectedButton.observe(this) { entry -> onSuperButtonUpdated(entry) }

        // rebuildLayout reads the decor view's width and height, so this work waits for a layout
        // pass instead of running in onCreate.
        addLayoutListener(window.decorView) {
            rebuildLayout()
            loadFromDatabase()
            updateVisibility()
            true
        }
    }

    override fun onStart() {
        super.onStart()
        // Events are only received between onStart and onStop, while registered.
        EventBus.getDefault().register(this)
        // Without the flag, the asset download screen is opened again on every start.
        if (!StarfishUtils.hasDpadNoneFlag(this)) {
            startActivity(Intent(this, ButtonAssetDownloadActivity::class.java))
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        // Entries are written back on every stop, not only when the user leaves the editor.
        saveSuperButtons()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AssetDownloadEvent) {
        // Only a finished, non-failed download refreshes the images.
        if (event.isDownloading || event.isFailed) return
        updateButtonImages()
    }

    /**
     * The four side menu entries map in order to SUPER1 through SUPER4.
     */
    @OnClick(R.id.side_menu_0, R.id.side_menu_1, R.id.side_menu_2, R.id.side_menu_3, R.id.btn_purchase)
    internal fun onClick(view: View) {
        val id = view.id
        when (id) {
            R.id.side_menu_0 -> switchSuperButton(Btn.SUPER1)
            R.id.side_menu_1 -> switchSuperButton(Btn.SUPER2)
            R.id.side_menu_2 -> switchSuperButton(Btn.SUPER3)
            R.id.side_menu_3 -> switchSuperButton(Btn.SUPER4)
            R.id.btn_purchase -> StarfishUtils.purchaseOrLogin(this)
        }
    }

    private fun switchSuperButton(button: Btn) {
        Log.v(TAG, "switchSuperButton $button")
        // LiveData.setValue notifies the observer at once, which calls this method again. The
        // guard ends that loop: clicking side_menu_1 sets SUPER2, the observer calls back with
        // SUPER2, and the values now match.
        if (viewModel.selectedSuper.value != button) {
            viewModel.selectedSuper.setValue(button)
        }

        // All four entries are cleared first, so only the selected one keeps the primary color.
        findCachedView<TextView>(ViewIds.side_menu_0)!!.setBackgroundColor(Color.TRANSPARENT)
        findCachedView<TextView>(ViewIds.side_menu_1)!!.setBackgroundColor(Color.TRANSPARENT)
        findCachedView<TextView>(ViewIds.side_menu_2)!!.setBackgroundColor(Color.TRANSPARENT)
        findCachedView<TextView>(ViewIds.side_menu_3)!!.setBackgroundColor(Color.TRANSPARENT)

        val primaryColor = ResourcesCompat.getColor(resources, R.color.colorPrimary, null)
        when (button) {
            Btn.SUPER1 ->
                findCachedView<TextView>(ViewIds.side_menu_0)!!.setBackgroundColor(primaryColor)
            Btn.SUPER2 ->
                findCachedView<TextView>(ViewIds.side_menu_1)!!.setBackgroundColor(primaryColor)
            Btn.SUPER3 ->
                findCachedView<TextView>(ViewIds.side_menu_2)!!.setBackgroundColor(primaryColor)
            Btn.SUPER4 ->
                findCachedView<TextView>(ViewIds.side_menu_3)!!.setBackgroundColor(primaryColor)
            else -> {
            }
        }

        when {
            // Enum comparison uses declaration order. A selection declared after SUPER1 with
            // WeChat bound shows the alternate panel; SUPER1, a null value (treated as SUPER1) or
            // no binding shows the default panel.
            Btn.SUPER1 < (viewModel.selectedSuper.value ?: Btn.SUPER1) && WechatLogin.isWechatBound(this) -> {
                findCachedView<LinearLayout>(ViewIds.defaultPanel)!!.visibility = View.GONE
                findCachedView<LinearLayout>(ViewIds.alternatePanel)!!.visibility = View.VISIBLE
            }
            else -> {
                findCachedView<LinearLayout>(ViewIds.defaultPanel)!!.visibility = View.VISIBLE
                findCachedView<LinearLayout>(ViewIds.alternatePanel)!!.visibility = View.GONE
            }
        }
    }

    /**
     * Returns false, after calling finish(), when the game can be identified neither by id nor by
     * emulator plus path.
     */
    private fun readIntentExtras(): Boolean {
        gameId = intent.getIntExtra("game_id", -1)
        val emu = intent.getStringExtra("game_emulator")
        if (emu != null) {
            gameEmulator = emu
        }
        gamePath = intent.getStringExtra("game_path")
        // Example: no game_id, emulator "x" and no path fails this check and closes the screen.
        if (-1 == gameId && (TextUtils.isEmpty(emu) || TextUtils.isEmpty(gamePath))) {
            finish()
            return false
        }
        if (-1 != gameId) {
            // A missing row also closes the screen; otherwise only the emulator column is read
            // before the cursor is closed.
            val cursor = GameHelper.queryGame(this, gameId)
            if (cursor == null) {
                finish()
                return false
            }
            gameEmulator = StarfishUtils.getStringColumn(cursor, "emulator")
            cursor.close()
        }
        return true
    }

    private fun rebuildLayout() {
        val screenSize = Point(window.decorView.width, window.decorView.height)
        // Each widget's bounds are computed against the current screen size before they are used
        // for placement.
        val widgets = ControllerLayouts.instance.getWidgets(this, gameEmulator, true)
        for (w in widgets) {
            w.setScreenSize(screenSize)
            when (w.type) {
                InputType.DPAD -> addDpadButtons(w)
                // SELECT, COIN and START get no dock view.
                InputType.BTN -> if (!listOf(Btn.SELECT, Btn.COIN, Btn.START).contains(w.code)) {
                    addButton(w)
                }
                else -> {
                }
            }
        }
        // The space button and the images are added after all widget views, and the dock container
        // is then raised so it draws above them.
        addSpaceButton(screenSize)
        updateButtonImages()
        findCachedView<ConstraintLayout>(ViewIds.fl_dock_container)!!.bringToFront()
    }

    private fun addSpaceButton(screenSize: Point) {
        val view = DragImageView(this)
        view.tag = SuperButtonItem(InputType.BTN, Btn.SPACE.toString(), 0)
        val size = screenSize.x
        val size2 = screenSize.y
        // A square with side screen height / 6, centered at (width / 8, height / 4). On 1920x1080
        // the side is 180, the half-side 90 and the center (240, 270), giving Rect(150, 180, 330,
        // 360).
        val bounds = Rect(
                size / 8 - (size2 / 6) / 2,
                size2 / 4 - (size2 / 6) / 2,
                size / 8 + (size2 / 6) / 2,
                size2 / 4 + (size2 / 6) / 2)
        addDockItem(view, bounds)
    }

    /**
     * Places eight direction views around the pad, numbered 1 for up and counting clockwise to 8
     * for up-left. Each is half the pad's width and height, centered on an edge midpoint or
     * corner. Example: pad (100,100,300,300) has a quarter of 50, so the left view is
     * Rect(50,150,150,250).
     */
    private fun addDpadButtons(widget: ScalableLayoutWidget) {
        val bounds = widget.bounds
        // One Rect is reused for all eight views because addDockItem copies its numbers into
        // layout params straight away.
        val buttonBounds = Rect()
        // left
        var v = DragImageView(this)
        v.tag = SuperButtonItem(widget.type, widget.code.toString(), 7)
        buttonBounds.left = bounds.left - bounds.width() / 4
        buttonBounds.top = bounds.top + bounds.height() / 4
        buttonBounds.right = bounds.left + bounds.width() / 4
        buttonBounds.bottom = bounds.bottom - bounds.height() / 4
        addDockItem(v, buttonBounds)

        // up left
        v = DragImageView(this)
        v.tag = SuperButtonItem(widget.type, widget.code.toString(), 8)
        buttonBounds.left = bounds.left - bounds.width() / 4
        buttonBounds.top = bounds.top - bounds.height() / 4
        buttonBounds.right = bounds.left + bounds.width() / 4
        buttonBounds.bottom = bounds.top + bounds.height() / 4
        addDockItem(v, buttonBounds)

        // up
        v = DragImageView(this)
        v.tag = SuperButtonItem(widget.type, widget.code.toString(), 1)
        buttonBounds.left = bounds.left + bounds.width() / 4
        buttonBounds.top = bounds.top - bounds.height() / 4
        buttonBounds.right = bounds.right - bounds.width() / 4
        buttonBounds.bottom = bounds.top + bounds.height() / 4
        addDockItem(v, buttonBounds)

        // up right
        v = DragImageView(this)
        v.tag = SuperButtonItem(widget.type, widget.code.toString(), 2)
        buttonBounds.left = bounds.right - bounds.width() / 4
        buttonBounds.top = bounds.top - bounds.height() / 4
        buttonBounds.right = bounds.right + bounds.width() / 4
        buttonBounds.bottom = bounds.top + bounds.height() / 4
        addDockItem(v, buttonBounds)

        // right
        v = DragImageView(this)
        v.tag = SuperButtonItem(widget.type, widget.code.toString(), 3)
        buttonBounds.left = bounds.right - bounds.width() / 4
        buttonBounds.top = bounds.top + bounds.height() / 4
        buttonBounds.right = bounds.right + bounds.width() / 4
        buttonBounds.bottom = bounds.bottom - bounds.height() / 4
        addDockItem(v, buttonBounds)

        // down right
        v = DragImageView(this)
        v.tag = SuperButtonItem(widget.type, widget.code.toString(), 4)
        buttonBounds.left = bounds.right - bounds.width() / 4
        buttonBounds.top = bounds.bottom - bounds.height() / 4
        buttonBounds.right = bounds.right + bounds.width() / 4
        buttonBounds.bottom = bounds.bottom + bounds.height() / 4
        addDockItem(v, buttonBounds)

        // down
        v = DragImageView(this)
        v.tag = SuperButtonItem(widget.type, widget.code.toString(), 5)
        buttonBounds.left = bounds.left + bounds.width() / 4
        buttonBounds.top = bounds.bottom - bounds.height() / 4
        buttonBounds.right = bounds.right - bounds.width() / 4
        buttonBounds.bottom = bounds.bottom + bounds.height() / 4
        addDockItem(v, buttonBounds)

        // down left
        v = DragImageView(this)
        v.tag = SuperButtonItem(widget.type, widget.code.toString(), 6)
        buttonBounds.left = bounds.left - bounds.width() / 4
        buttonBounds.top = bounds.bottom - bounds.height() / 4
        buttonBounds.right = bounds.left + bounds.width() / 4
        buttonBounds.bottom = bounds.bottom + bounds.height() / 4
        addDockItem(v, buttonBounds)
    }

    private fun addDockItem(view: DragImageView, bounds: Rect) {
        // The rectangle becomes a size plus left and top margins inside the dock, so its
        // coordinates are relative to the dock layout.
        val params = FrameLayout.LayoutParams(bounds.width(), bounds.height())
        params.leftMargin = bounds.left
        params.topMargin = bounds.top
        findCachedView<DockLayout>(ViewIds.dockLayout)!!.addView(view, params)
        superButtonViews.add(view)
    }

    private fun addButton(widget: ScalableLayoutWidget) {
        val v = DragImageView(this)
        // Buttons that can hold super button entries are drawn half transparent.
        if (ButtonResolver.INSTANCE.getSuperButtons().contains(widget.code)) {
            v.alpha = 0.5f
        }
        // Plain buttons always use direction 1. The code is stored as the enum's string and turned
        // back with Btn.valueOf later.
        v.tag = SuperButtonItem(widget.type, widget.code.toString(), 1)
        addDockItem(v, widget.bounds)
    }

    private fun onSuperButtonUpdated(entry: ButtonEntry?) {
        updateVisibility()
    }

    private fun saveSuperButtons() {
        // Takes the current value of every per-button LiveData in the view model and stores them
        // under this game's id, emulator and path.
        val entries = viewModel.buttonsByType
                .values
                .map { it.value }
        ButtonStore.saveButtons(this, gameId, gameEmulator, gamePath, entries)
        // A sticky post reaches subscribers that register after the save as well.
        EventBus.getDefault().postSticky(MessageEvent())
    }

    private fun onCurrentChanged(button: Btn) {
        switchSuperButton(button)
    }

    private fun onDatabaseLoaded(entries: List<ButtonEntry>) {
        Log.v(TAG, "loadFromDB: $entries")
        // Each key gets the first stored entry whose button matches, or a new empty entry for that
        // button, so every button has a value after loading.
        for (button in viewModel.buttonsByType.keys) {
            val entryLiveData = viewModel.buttonsByType[button] ?: continue
            // Buttons without a stored entry get an empty one
            entryLiveData.value = entries.firstOrNull { button == it.button }
                    ?: ButtonEntry().apply { this.button = button }
        }
    }

    private fun loadFromDatabase() {
        ButtonStore
                .loadButtonsObservable(this, gameId, gameEmulator, gamePath)
                .subscribe(this::onDatabaseLoaded)
    }

    private fun updateButtonImages() {
        superButtonViews.forEach {
            // The cast relies on every view in the list having come from addDockItem with a
            // SuperButtonItem tag.
            val item = it.tag as SuperButtonItem
            when (item.type) {
                InputType.DPAD -> it.setImageDrawable(ControllerLayouts.instance.getDpadArrowDrawable(this, item.direction))
                InputType.BTN -> it.setImageDrawable(ControllerLayouts.instance.getButtonDrawable(this, Btn.valueOf(item.code), 0))
                else -> {
                }
            }
        }
    }

    /**
     * Only BTN views whose button can hold super button entries are changed. They become
     * INVISIBLE, keeping their place in the layout, when the entry is missing or has no items; all
     * other views are left alone.
     */
    private fun updateVisibility() {
        superButtonViews.forEach { view ->
            val item = view.tag as SuperButtonItem
            if (InputType.BTN != item.type) {
                return@forEach
            }

            val button = Btn.valueOf(item.code)

            if (!ButtonResolver.INSTANCE.getSuperButtons().contains(button)) {
                return@forEach
            }
            val store = viewModel.buttonsByType[button]

            val entrySize = store?.value?.items?.size ?: 0
            view.visibility = if (entrySize <= 0) View.INVISIBLE else View.VISIBLE
        }
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    // Looks a view up once by id and remembers it
    fun <T : View> findCachedView(@IdRes id: Int): T? {
        // When findViewById returns null, the non-local return exits before anything is cached, so
        // a later call tries the lookup again. The cast to T is unchecked.
        return viewCache.getOrPut(id) { findViewById(id) ?: return null } as T
    }

    companion object {
        /**
         * Tag used for the verbose log calls in this class.
         */
        private val TAG = SuperBtnEditorActivity::class.java.simpleName
    }
}
