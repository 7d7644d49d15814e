/*
 * Lays out one focusable button per on-screen pad control from the KeyMapModel, and turns key or
 * gamepad input into mappings from that input to the focused button's destination entry. Input
 * arrives as key events through onKey and as gamepad callbacks through btnListener, which
 * GamePadManager drives between onStart and onStop; both paths end in dispatchKey. On TV a state
 * moves between TV_SELECT, where keys move focus and preview existing mappings, and TV_SETUP,
 * where the next released key is stored. The fragment must be set before onStart, and onStart must
 * run before any rebuild, since rebuildBtns reads mData.
 */
package com.zalbevo.starfish.ui.widget.keymapeditor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import androidx.fragment.app.Fragment
import androidx.core.view.ViewCompat
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.zalbevo.starfish.gamepad.kepmap.Entry
import com.zalbevo.starfish.gamepad.kepmap.Entry.Companion as EntryFactory
import com.zalbevo.starfish.ui.vm.KeyMapModel
import app.common.StarfishUtils
import gamepad.ButtonResolver
import input.GamePad
import input.GamePadManager
import app.overlay.ControllerLayouts
import com.zalbevo.starfish.R.id as ViewIds
import app.view.ViewExtensionsKt.findActivityLifecycle
import app.widget.HapticWidget

class PadLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), LifecycleObserver,
    View.OnKeyListener {

    companion object {
        /**
         * TV_SELECT and TV_SETUP are only assigned on the TV paths; phones start in PHONE_SETUP
         * and no shown code changes it.
         */
        internal enum class State {
            TV_SELECT,
            TV_SETUP,
            PHONE_SETUP;
        }

    }

    private val isTv = StarfishUtils.isTvDevice(context)

    private val gamePadManager = GamePadManager(context)

    /**
     * Delegated property starting in TV_SELECT on TV and PHONE_SETUP elsewhere; reads and writes
     * go through PadLayoutPropertyObserver, which is handed this layout.
     */
    private var mState: State? by PadLayoutPropertyObserver(if (isTv) State.TV_SELECT else State.PHONE_SETUP, this)

    /**
     * Gamepad button callbacks pass fromKeyboard as false, so their sources are built as gamepad
     * entries rather than keyboard entries.
     */
    private val btnListener = object : GamePad.ButtonListener {
        override fun onKeyDown(gamePad: GamePad, keyCode: Int) {
            dispatchKey(keyCode, true, false)
        }

        override fun onKeyUp(gamePad: GamePad, keyCode: Int) {
            dispatchKey(keyCode, false, false)
        }
    }

    lateinit var fragment: Fragment
    private lateinit var mData: KeyMapModel

    /**
     * Filled by findViewCached; only lookups that found a view are stored.
     */
    val viewCache = LinkedHashMap<Int, View>()

    /**
     * Covers pads that connect after registration; pads already connected get the listener
     * directly in onStart.
     */
    private val gamePadCallback = object : GamePadManager.GamePadCallback() {
        override fun onAttached(gamePad: GamePad) {
            super.onAttached(gamePad)
            gamePad.addButtonListener(btnListener)
        }

        override fun onDetached(gamePad: GamePad) {
            super.onDetached(gamePad)
            gamePad.removeButtonListener(btnListener)
        }
    }

    /**
     * TV_SELECT fades the setup overlay out over 300 ms and hides it once the fade ends; TV_SETUP
     * makes it visible at alpha 0 when the fade starts, then fades it in. PHONE_SETUP or null does
     * nothing.
     */
    internal fun animateByState() {
        when {
            mState == State.TV_SELECT -> {
                ViewCompat.animate(findViewCached(ViewIds.setupOverlay) as RelativeLayout)
                    .alpha(0f)
                    .setDuration(300)
                    .withEndAction {
                        (findViewCached(ViewIds.setupOverlay) as RelativeLayout).visibility = View.GONE
                    }
                    .start()
            }
            mState == State.TV_SETUP -> {
                ViewCompat.animate(findViewCached(ViewIds.setupOverlay) as RelativeLayout)
                    .alpha(1f)
                    .setDuration(300)
                    .withStartAction {
                        (findViewCached(ViewIds.setupOverlay) as RelativeLayout).alpha = 0f
                        (findViewCached(ViewIds.setupOverlay) as RelativeLayout).visibility = View.VISIBLE
                    }
                    .start()
            }
        }
    }

    /**
     * The list is ignored; rebuildBtns reads mData.keyMap.value itself. Posting defers the rebuild
     * until after the current message on the UI thread.
     */
    private fun onDataUpdated(list: List<HapticWidget>) {
        post {
            rebuildBtns()
        }
    }

    private fun rebuildBtns() {

        // Only KeymapButtonView children are removed, so repeated rebuilds do not duplicate
        // buttons and the setup overlay stays.
        getPadBtns().forEach {
            removeView(it)
        }

        val screenSize = Point(width, height)

        // On TV the super buttons are not offered for mapping
        mData.keyMap.value!!
            .filter { !(isTv && it.type == ButtonResolver.InputType.BTN && ButtonResolver.INSTANCE.getSuperButtons().contains(it.code)) }
            .forEach {
                // The widget's bounds are computed for the current view size, which is why
                // onSizeChanged rebuilds.
                it.setScreenSize(screenSize)
                // Widgets of any other type get no button.
                when (it.type) {
                    ButtonResolver.InputType.DPAD -> addDpadBtns(it)

                    ButtonResolver.InputType.BTN -> addBtn(it)

                    ButtonResolver.InputType.TURBO -> addTurboBtn(it)

                    else -> {
                    }
                }
            }

        (findViewCached(ViewIds.setupOverlay) as RelativeLayout).bringToFront()

        // Newly added buttons start without the defined flag, so it is refreshed against the store
        // here.
        updateBtnDefined()
    }

    /**
     * Adds four arrow buttons, each half the widget's width and height, centred on the midpoint of
     * one edge. For bounds (100,100,200,200) the arrows are left (75,125,125,175), up
     * (125,75,175,125), right (175,125,225,175) and down (125,175,175,225). Each arrow passes the
     * same number to its drawable and its entry, keeping picture and tag paired.
     */
    private fun addDpadBtns(widget: HapticWidget) {

        val s = widget.bounds
        // One Rect is reused for all four arrows, because addButtonView copies its size and
        // position into new LayoutParams before the next arrow overwrites it.
        val bounds = Rect()

        KeymapButtonView(
            context,
            ControllerLayouts.instance.getDpadArrowDrawable(context, 7)
        )
            .apply { tag = EntryFactory.dpadEntry(7) }
            .apply {
                bounds.left = s.left - s.width() / 4
                bounds.top = s.top + s.height() / 4
                bounds.right = s.left + s.width() / 4
                bounds.bottom = s.bottom - s.height() / 4

                addButtonView(this, bounds)
            }

        KeymapButtonView(
            context,
            ControllerLayouts.instance.getDpadArrowDrawable(context, 1)
        )
            .apply { tag = EntryFactory.dpadEntry(1) }
            .apply {
                bounds.left = s.left + s.width() / 4
                bounds.top = s.top - s.height() / 4
                bounds.right = s.right - s.width() / 4
                bounds.bottom = s.top + s.height() / 4

                addButtonView(this, bounds)
            }

        KeymapButtonView(
            context,
            ControllerLayouts.instance.getDpadArrowDrawable(context, 3)
        )
            .apply { tag = EntryFactory.dpadEntry(3) }
            .apply {
                bounds.left = s.right - s.width() / 4
                bounds.top = s.top + s.height() / 4
                bounds.right = s.right + s.width() / 4
                bounds.bottom = s.bottom - s.height() / 4

                addButtonView(this, bounds)
            }

        KeymapButtonView(
            context,
            ControllerLayouts.instance.getDpadArrowDrawable(context, 5)
        )
            .apply { tag = EntryFactory.dpadEntry(5) }
            .apply {
                bounds.left = s.left + s.width() / 4
                bounds.top = s.bottom - s.height() / 4
                bounds.right = s.right - s.width() / 4
                bounds.bottom = s.bottom + s.height() / 4

                addButtonView(this, bounds)
            }
    }

    /**
     * The widget code is cast to Button2, which throws if it has another type; the tag is what key
     * handling compares against stored mappings.
     */
    private fun addBtn(widget: HapticWidget) {
        KeymapButtonView(context, widget.currentDrawable())
            .apply { tag = EntryFactory.buttonEntry(widget.code as ButtonResolver.Button2) }
            .apply { addButtonView(this, widget.bounds) }
    }

    private fun addTurboBtn(widget: HapticWidget) {
        KeymapButtonView(context, widget.currentDrawable())
            .apply { tag = EntryFactory.turboEntry() }
            .apply { addButtonView(this, widget.bounds) }
    }

    /**
     * Size comes from the rect and position from the margins inside this FrameLayout. The key
     * listener routes key events from a focused button into onKey.
     */
    private fun addButtonView(btn: KeymapButtonView, r: Rect) {
        btn.isFocusable = true
        btn.isFocusableInTouchMode = true
        btn.setOnKeyListener(this)
        btn.isSoundEffectsEnabled = true

        FrameLayout.LayoutParams(r.width(), r.height())
            .apply { leftMargin = r.left }
            .apply { topMargin = r.top }
            .apply { addView(btn, this) }

        // On phones a tap focuses the button, marking it as the target of the next key.
        if (!isTv) {
            btn.setOnClickListener { it.requestFocus() }
        }
    }

    /**
     * On TV, when the layout itself gains focus it passes focus to the leftmost visible focusable
     * child; on a tie the earlier child wins.
     */
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)

        if (!isTv) {
            return
        }

        if (gainFocus) {
            var leftBtn: View? = null
            for (i in 0 until childCount) {
                val nextBtn = getChildAt(i)
                if (!nextBtn.isFocusable
                    || nextBtn.visibility != View.VISIBLE
                ) {
                    continue
                }

                if (leftBtn == null || nextBtn.left < leftBtn.left) {
                    leftBtn = nextBtn
                }
            }

            leftBtn?.requestFocus()
        } else {
            clearFocus()
        }
    }

    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        // Motion events go to the gamepad manager first; only events it does not consume fall
        // through to the default handling.
        return gamePadManager.dispatchEvent(event) || super.onGenericMotionEvent(event)
    }

    /**
     * Checks run in a fixed order. Back in TV_SETUP is consumed and returns to TV_SELECT on
     * release before the system-key check can pass it on. Gamepad buttons go to the manager, which
     * reaches dispatchKey through btnListener, so they are consumed here rather than handled
     * twice.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {

        if (isTv && State.TV_SETUP == mState && keyCode == KeyEvent.KEYCODE_BACK) {
            if (KeyEvent.ACTION_UP == event.action) {
                mState = State.TV_SELECT
            }
            return true
        }

        if (event.isSystem) {
            return false
        }

        if (isTv && KeyEvent.KEYCODE_F11 == keyCode) {
            return false
        }

        if (KeyEvent.isGamepadButton(keyCode)) {
            gamePadManager.dispatchEvent(event)
            return true
        }

        // Down and up are handled as keyboard input; any other action, such as multiple, is not
        // consumed.
        return when (event.action) {
            KeyEvent.ACTION_DOWN -> {
                dispatchKey(keyCode, true, true)
            }

            KeyEvent.ACTION_UP -> {
                dispatchKey(keyCode, false, true)
            }

            else -> false
        }
    }

    private fun dispatchKey(keyCode: Int, pressed: Boolean, fromKeyboard: Boolean): Boolean {
        return if (isTv) {
            dispatchKeyTv(keyCode, pressed, fromKeyboard)
        } else {
            dispatchKeyNonTv(keyCode, pressed, fromKeyboard)
        }
    }

    /**
     * In TV_SELECT a confirm or pair key switches to TV_SETUP on release. Any other press moves
     * focus and highlights the button the source is mapped to, and any other release clears all
     * highlights. Outside TV_SELECT a press highlights and a release saves, then returns to
     * TV_SELECT.
     */
    private fun dispatchKeyTv(keyCode: Int, pressed: Boolean, fromKeyboard: Boolean): Boolean {

        if (State.TV_SELECT == mState) {

            if (StarfishUtils.isConfirmKeyCode(keyCode) || StarfishUtils.isPairKeyCode(keyCode)) {
                if (!pressed) {
                    mState = State.TV_SETUP
                }
                return true
            }

            if (pressed) {
                moveFocus(keyCode)

                val src =
                    if (fromKeyboard) EntryFactory.keyboardEntry(keyCode) else EntryFactory.gamepadEntry(keyCode)

                val entry = mData.keyMapStore.getMapping(src)
                val target = getPadBtns().find { it.tag == entry }
                target?.setBtnPressed(true)
                getPadBtns()
                    .filter { it.tag != entry }
                    .forEach { it.setBtnPressed(false) }

                return true
            }

            getPadBtns()
                .forEach { it.setBtnPressed(false) }

            return true
        }

        // In setup, the centre key is swallowed and is never stored as a mapping.
        if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode) {
            return true
        }

        val src = if (fromKeyboard) EntryFactory.keyboardEntry(keyCode) else EntryFactory.gamepadEntry(keyCode)

        if (pressed) {
            pressFocused(src)
        } else {
            saveEntry(src)
        }

        // isTv is always true here, so every saving release ends setup.
        if (isTv && !pressed) {
            mState = State.TV_SELECT
        }

        return true
    }

    /**
     * Phones have no select mode: a press highlights the focused button, or the button already
     * mapped from this source if none is focused, and a release stores the mapping.
     */
    private fun dispatchKeyNonTv(keyCode: Int, pressed: Boolean, fromKeyboard: Boolean): Boolean {

        val src = if (fromKeyboard) EntryFactory.keyboardEntry(keyCode) else EntryFactory.gamepadEntry(keyCode)
        if (pressed) {
            pressFocused(src)
        } else {
            saveEntry(src)
        }

        return true
    }

    private fun moveFocus(keyCode: Int) {
        // Besides the dpad keys, codes 4 to 7 also move the focus
        val direction = when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP, 4 -> View.FOCUS_UP
            KeyEvent.KEYCODE_DPAD_DOWN, 5 -> View.FOCUS_DOWN
            KeyEvent.KEYCODE_DPAD_LEFT, 6 -> View.FOCUS_LEFT
            KeyEvent.KEYCODE_DPAD_RIGHT, 7 -> View.FOCUS_RIGHT
            else -> 0
        }

        // Keys with no direction leave focus unchanged.
        if (direction == 0) {
            return
        }

        val focused = findFocus() ?: return

        // The search is limited to this layout; if it finds nothing, focusSearch may hand focus to
        // a view outside it, and no sound is played.
        val next = FocusFinder.getInstance().findNextFocus(this, focused, direction)
        if (next != null) {
            next.requestFocus(direction)
            playSoundEffect(SoundEffectConstants.getContantForFocusDirection(direction))
        } else {
            focusSearch(focused, direction)?.requestFocus(direction)
        }
    }

    /**
     * Exactly one button is shown pressed: the focused one, or else the current target of src.
     */
    private fun pressFocused(src: Entry.SrcEntry) {
        val focusedView = findFocus() as? KeymapButtonView
        if (focusedView != null) {
            focusedView.setBtnPressed(true)
            getPadBtns()
                .filter { it != focusedView }
                .forEach { it.setBtnPressed(false) }
        } else {
            highlightEntry(src)
        }
    }

    /**
     * With no focused button nothing is stored, but defined flags and highlights are still
     * refreshed.
     */
    private fun saveEntry(src: Entry.SrcEntry) {
        val focusedView = findFocus() as? KeymapButtonView

        focusedView?.also {
            // Every button's tag is a FishpadEntry built in the add methods, so the cast holds for
            // shown buttons.
            val dst = it.tag as Entry.DstEntry.FishpadEntry
            mData.keyMapStore.putMapping(src, dst)
        }

        updateBtnDefined()
        getPadBtns().forEach { it.setBtnPressed(false) }

        // On phones focus is dropped, so each new mapping needs a fresh tap on a button.
        if (!isTv) {
            clearFocus()
        }
    }

    /**
     * Mapped buttons are compared by tag equality with the entry that the store returns for src.
     */
    private fun highlightEntry(src: Entry.SrcEntry) {
        val dst = mData.keyMapStore.getMapping(src)
        val target = getPadBtns().find { it.tag == dst }
        target?.setBtnPressed(true)
        getPadBtns()
            .filter { it.tag != dst }
            .forEach { it.setBtnPressed(false) }
    }

    /**
     * A button is marked defined when the reverse lookup finds some source mapped to its entry.
     */
    private fun updateBtnDefined() {
        getPadBtns().forEach { btn ->
            val entry = btn.tag as Entry.DstEntry.FishpadEntry
            val defined = mData.keyMapStore.getSrcMapping(entry) != null
            btn.setBtnDefined(defined)
        }
    }

    /**
     * Returned in child order, which is drawing order.
     */
    private fun getPadBtns(): List<KeymapButtonView> {
        return (0 until childCount)
            .map { getChildAt(it) }
            .filterIsInstance<KeymapButtonView>()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rebuildBtns()
    }

    /**
     * observed is read before mData is assigned, so the LiveData observer is added only on the
     * first start; later starts fetch the model again but do not observe it twice.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        val observed = ::mData.isInitialized
        mData = ViewModelProviders.of(fragment).get(KeyMapModel::class.java)
        // The observer follows the activity's lifecycle found from this view, not the fragment's.
        if (!observed) mData.keyMap.observe(LifecycleOwner { findActivityLifecycle(this)!! },
            Observer<List<HapticWidget>> { onDataUpdated(it) })

        gamePadManager.getGamePads().values.forEach {
            it.addButtonListener(btnListener)
        }

        gamePadManager.register(gamePadCallback)

        setOnKeyListener(this)

        // On phones a tap on empty layout space clears focus, so no button is targeted.
        if (!isTv) {
            setOnClickListener { clearFocus() }
        }
    }

    /**
     * Mirrors onStart: listeners come off every connected pad and the callback stops tracking new
     * ones.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        gamePadManager.getGamePads().values.forEach {
            it.removeButtonListener(btnListener)
        }

        gamePadManager.unregister(gamePadCallback)
    }

    /**
     * A miss is not cached, so a later call searches again.
     */
    fun findViewCached(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id).also {
            if (it != null) {
                viewCache[id] = it
            }
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // Pausing and resuming are forwarded to the manager to match the host lifecycle.
        gamePadManager.pause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        gamePadManager.resume()
    }

}
