/*
 * Runs one game full-screen. It reads a game id, path and emulator name from the launching intent,
 * asks EmulatorView to load the ROM, and sends motion and key input to it. When a placeholder
 * image URL is given on Lollipop or later, the image covers the emulator until two flags are both
 * true: the first frame is ready, and the shared-element enter transition has ended. Each flag is
 * a delegated property whose setter re-checks the pair, so the two events may arrive in either
 * order. Menu and Back open a settings screen for a result, and its result code chooses exit,
 * reset, save, screenshot, load or the button editor; async GameHelper results are shown as toasts
 * on the main thread.
 */
package com.zalbevo.starfish.ui

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import android.text.TextUtils
import android.transition.Transition
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import app.common.AppPrefs
import app.common.ImageHelper
import app.common.StarfishUtils

import butterknife.ButterKnife

import com.zalbevo.starfish.R
import com.zalbevo.starfish.emulator.EmulatorFactory
import com.zalbevo.starfish.ui.tv.GameSettingActivity
import com.zalbevo.starfish.ui.widget.emulatorview.EmulatorView
import com.zalbevo.starfish.util.GameHelper

import rx.android.schedulers.AndroidSchedulers

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class EmulatorActivity : AppCompatActivity() {

    /**
     * These getters call findViewById on every access instead of caching, so after the placeholder
     * is removed from the hierarchy, placeholderView returns null.
     */
    private val emulatorView get() = findViewById<EmulatorView>(R.id.emulatorView)
    private val loadProgressBar get() = findViewById<android.widget.ProgressBar>(R.id.loadProgressBar)
    private val placeholderView get() = findViewById<android.widget.ImageView>(R.id.placeholderView)

    /**
     * ObservableProperty calls afterChange after every assignment, even when the value does not
     * change, so each write to mEmulatorUpdated re-checks whether the placeholder can fade.
     */
    private val emulatorUpdatedDelegate = EmulatorUpdatedObserver(false, this)
    private var mEmulatorUpdated by emulatorUpdatedDelegate

    private val sharedTransitionFinishedDelegate = SharedTransitionObserver(false, this)
    private var mSharedTransitionFinished by sharedTransitionFinishedDelegate

    /**
     * A value of -1 means the game is not addressed by index, and the path plus emulator name are
     * used instead; that affects loading, saving and loading state.
     */
    private var gameId: Int = 0
    private var gamePath: String? = null
    private var gameEmulator: String? = null

    private val emulatorListener = object : EmulatorView.EmulatorListener {

        override fun onFrameReady() {
            // The listener unregisters itself before setting the flag, so this activity reacts
            // only to the first frame.
            emulatorView.setListener(null)
            mEmulatorUpdated = true
        }

        override fun loadProgress(progress: Int) {
            // The animated setProgress(int, boolean) overload exists only from API 24, so older
            // devices set the value without animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                loadProgressBar.setProgress(progress, true)
            } else {
                loadProgressBar.progress = progress
            }
        }

        override fun loadStart() {
            // A max of 100 treats the reported progress as a percentage, for example 45 fills the
            // bar to 45%.
            loadProgressBar.max = 100
            loadProgressBar.progress = 0
            loadProgressBar.visibility = View.VISIBLE
        }

        override fun loadFinish() {
            loadProgressBar.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_emulator)
        ButterKnife.bind(this)
        val url = intent.getStringExtra("placeholder")
        // Shared-element transitions need Lollipop. Without a URL, or on older versions, the
        // placeholder is removed at once and the transition flag is never needed.
        if (null != url && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ImageHelper.loadImage(this, url, placeholderView)
            val listener = object : Transition.TransitionListener{
                override fun onTransitionEnd(transition: Transition) {
                    // The listener is removed first so that a later transition on this window
                    // cannot set the flag again.
                    window.sharedElementEnterTransition.removeListener(this)
                    mSharedTransitionFinished = true
                }

                override fun onTransitionResume(transition: Transition) {
                }

                override fun onTransitionPause(transition: Transition) {
                }

                override fun onTransitionCancel(transition: Transition) {
                }

                override fun onTransitionStart(transition: Transition) {
                }
            }
            window.sharedElementEnterTransition.addListener(listener)
        } else {
            removePlaceholderView()
        }
        // The listener is registered before startGame so that load callbacks and the first frame
        // from the ROM load are not missed.
        emulatorView.setListener(emulatorListener)
        gameId = intent.getIntExtra("game_id", -1)
        gamePath = intent.getStringExtra("game_path")
        gameEmulator = intent.getStringExtra("game_emulator")
        AppPrefs.setAccountType(this, intent.getStringExtra("account_type"))
        // startGame may finish the activity if no usable game was passed.
        startGame()
    }

    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        // Every generic motion event, such as joystick or mouse input, goes to the emulator and is
        // reported as handled.
        emulatorView.sendMotionEvent(event)
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Menu and Back are consumed on key-down so the system does not act on them, for example
        // by closing the activity on Back; their action runs on key-up instead.
        if (KeyEvent.KEYCODE_MENU == keyCode || KeyEvent.KEYCODE_BACK == keyCode) {
            return true
        }
        // Other system keys, such as volume, keep their default handling; all remaining keys go to
        // the emulator.
        if (event.isSystem) return super.onKeyDown(keyCode, event)
        emulatorView.sendKeyEvent(event)
        return true
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_MENU == keyCode || KeyEvent.KEYCODE_BACK == keyCode) {
            openSettings()
            return true
        }
        if (event.isSystem) return super.onKeyUp(keyCode, event)
        emulatorView.sendKeyEvent(event)
        return true
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Immersive sticky mode is applied again every time the window regains focus, for example
        // after returning from the settings screen.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 is the one openSettings uses for both settings screens.
        if (requestCode == 0) {
            when (resultCode) {
                1 -> { // 退出游戏
                    finish()
                    // The activity is finished and the process is then ended with System.exit(0).
                    System.exit(0)
                }
                2 -> { // 重置游戏
                    // If the factory returns no emulator, the safe call does nothing.
                    EmulatorFactory.getEmulator()?.reset()
                }
                3 -> { // 存档
                    // Games without an index are saved to a directory by path; indexed games are
                    // saved as a stash tied to their id.
                    if (-1 == gameId) {
                        GameHelper.saveStateToDirAsync(gamePath).observeOn(AndroidSchedulers.mainThread())
                            .subscribe { successed -> showArchiveResult(this, successed as Boolean) }
                    } else {
                        GameHelper.insertStash(this, gameId.toLong()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe { successed -> showArchiveResultAgain(this, successed as Boolean) }
                    }
                }
                4 -> { // 截图
                    GameHelper.captureScreenshot(this)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { uri -> showScreenshotResult(this, uri as Uri?) }
                }
                5 -> { // 加载进度
                    if (-1 == gameId) {
                        // If data is null, a null stash path is passed on.
                        GameHelper.loadStateFileAsync(data?.getStringExtra("stash_path"))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { success -> showLoadFailureAgain(this, success as Boolean?) }
                    } else if (null != data) {
                        // For indexed games a missing result intent loads nothing; a missing
                        // stash_id falls back to -1.
                        GameHelper.loadStashAsync(this, data.getLongExtra("stash_id", -1))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { success -> showLoadFailure(this, success as Boolean?) }
                    }
                }
                6 -> { // 编辑
                    // The editor receives the same three game extras this activity was started
                    // with.
                    val intent = Intent(this, SuperBtnEditorActivity::class.java)
                    intent.putExtra("game_id", gameId)
                    intent.putExtra("game_emulator", gameEmulator)
                    intent.putExtra("game_path", gamePath)
                    startActivity(intent)
                }
            }
        }
    }

    // The placeholder is faded out only once the emulator has updated and the shared element transition has finished.
    private fun fadeOutPlaceholderIfReady() {
        if (mEmulatorUpdated && mSharedTransitionFinished) {
            fadeOutPlaceholder()
        }
    }

    private fun fadeOutPlaceholder() {
        // The null check covers the case where the view was already removed, because the lookup
        // then returns null.
        if (null != placeholderView) {
            // The view fades only to 30% opacity over the platform's medium animation time, and is
            // then removed when the animation ends.
            ViewCompat.animate(placeholderView)
                .alpha(0.3f)
                .setDuration(resources.getInteger(android.R.integer.config_mediumAnimTime).toLong())
                .setListener(object : ViewPropertyAnimatorListener {
                    override fun onAnimationStart(view: View) { }
                    override fun onAnimationCancel(view: View) { }
                    override fun onAnimationEnd(view: View) {
                        removePlaceholderView()
                    }
                })
                .start()
        }
    }

    private fun removePlaceholderView() {
        if (null != placeholderView) {
            // placeholderView is looked up again here, so the parent and the removed child are
            // both found in the current hierarchy.
            val view = placeholderView.parent as ViewGroup
            view.removeView(placeholderView)
        }
    }

    private fun openSettings() {
        // TV devices get GameSettingActivity and other devices get QuickSettingActivity; both
        // return results to onActivityResult under request code 0.
        @Suppress("LocalVariableName") val activity = if (StarfishUtils.isTvDevice(this)){
            GameSettingActivity::class.java
        } else {
            QuickSettingActivity::class.java
        }
        val i = Intent(this, activity)
        i.putExtra("game_id", gameId)
        i.putExtra("game_path", gamePath)
        startActivityForResult(i, 0)
    }

    private fun startGame() {
        // A library index takes precedence. A path is used only when both the path and the
        // emulator name are non-empty, and otherwise the user is told the game cannot run and the
        // activity closes.
        if (-1 != gameId) {
            emulatorView.loadRomByIndex(gameId)
        } else if (!TextUtils.isEmpty(gamePath) && !TextUtils.isEmpty(gameEmulator)) {
            // TextUtils.isEmpty is true for null, so after both checks the !! operands are
            // non-null.
            emulatorView.loadRom(gameEmulator!!, gamePath!!)
        } else {
            Toast.makeText(this, "无法支撑游戏运行", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /**
     * Both observer classes hold the activity and, on any write, re-check the two flags together
     * through fadeOutPlaceholderIfReady.
     */
    private class EmulatorUpdatedObserver(initialValue: Boolean, private val activity: EmulatorActivity)
        : ObservableProperty<Boolean>(initialValue) {

        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            activity.fadeOutPlaceholderIfReady()
        }
    }

    private class SharedTransitionObserver(initialValue: Boolean, private val activity: EmulatorActivity)
        : ObservableProperty<Boolean>(initialValue) {

        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            activity.fadeOutPlaceholderIfReady()
        }
    }

    companion object {

        init {
            // The companion's init runs once, when the class is first initialized, before any
            // EmulatorActivity instance exists, so AppCompat can inflate vector drawables from
            // resources.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        private fun showLoadFailure(activity: EmulatorActivity, success: Boolean?) {
            // Only an explicit false shows the failure toast; true and null stay silent.
            if (false == success) Toast.makeText(activity, "加载进度失败", Toast.LENGTH_LONG).show()
        }

        private fun showLoadFailureAgain(activity: EmulatorActivity, success: Boolean?) {
            if (false == success) Toast.makeText(activity, "加载进度失败", Toast.LENGTH_LONG).show()
        }

        private fun showScreenshotResult(activity: EmulatorActivity, uri: Uri?) {
            // A null Uri counts as a failed screenshot; any non-null Uri is reported as saved to
            // the gallery.
            Toast.makeText(activity, if (null == uri) "截图失败" else "截图已保存到系统相册", Toast.LENGTH_SHORT).show()
        }

        private fun showArchiveResult(activity: EmulatorActivity, success: Boolean) {
            Toast.makeText(activity, if (success) "游戏已存档" else "存档失败", Toast.LENGTH_SHORT).show()
        }

        private fun showArchiveResultAgain(activity: EmulatorActivity, success: Boolean) {
            Toast.makeText(activity, if (success) "游戏已存档" else "存档失败", Toast.LENGTH_SHORT).show()
        }
    }
}
