/*
 * Splash screen that plays a queue of Lottie animations and meanwhile logs in with stored
 * credentials, then routes to a commercial, login or main screen. Each animation end calls
 * playLottieAnimation, which plays the head of mAnimationList. PROGRESS keeps itself queued until
 * initDone is set by onLoginFinished or by the timeout. Once the queue drains or the timeout
 * fires, getSplashInitType picks the route and finishSplash calls the matching open hook; if the
 * activity is paused, the route waits for onResume.
 */
package com.lorvivik.connexoon.activities

import android.animation.Animator
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.drarefen.epos.manager.InitManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.utils.StringUtils
import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.extension.gone
import com.lorvivik.connexoon.extension.visible
import com.lorvivik.connexoon.manager.LocalPreferenceManager
import com.lorvivik.connexoon.manager.LoginManager
import com.lorvivik.connexoon.migration.TaHomaMigrationManager
import com.lorvivik.connexoon.utils.ActivityUtils

open class ConnexoonSplashActivityNew() : ConnexoonActivity(),
                                                Animator.AnimatorListener,
                                                LoginManager.LoginListener {
    /**
     * Set once the matching animation has been started, so later passes over the queue never
     * restart it; onDestroy clears both.
     */
    var hasPlayedOnceAnim1 = false
    var hasPlayedOnceAnim2 = false
    private var isAnimationEnded = false
    /**
     * True between onPause and onResume; a queue that drains while paused leaves navigation to
     * onResume.
     */
    private var isPaused = false
    /**
     * initDone is set by onLoginFinished or the timeout and lets PROGRESS leave the queue;
     * initSuccess then decides between the main and login screens.
     */
    private var initDone = false
    private var initSuccess = false
    /**
     * Views resolve lazily on first read through bind, so they are usable only after
     * setContentView in onCreate.
     */
    private val mAnimationView1: LottieAnimationView by bind(R.id.animation_view1)
    private val mAnimationView2: LottieAnimationView by bind(R.id.animation_view2)
    private val image: ImageView by bind(R.id.testtest)
    private var currentAnimationView: LottieAnimationView?=null
    private var splashFinishType: SplashInitType = SplashInitType.LOGIN_ACTIVITY

    private var isAutoLoginSuccessful: Boolean = false

    private val mHandler: Handler = Handler()
    private val mAnimationList: ArrayList<SplashAnimation> = ArrayList(3)


    /**
     * Different types of login initialisation before proceeding
     */
    enum class SplashInitType {
        COMMERCIAL,
        LOGIN_ACTIVITY,
        LOGIN,
        MAIN_ACTIVITY
    }

    enum class SplashAnimation {
        INTRO,
        PROGRESS
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.setDefaultOrientation(this)
        setContentView(R.layout.activity_splash_kotlin)
        // The queue starts as INTRO then PROGRESS; PROGRESS is dropped for every route that needs
        // no login, so only INTRO plays.
        mAnimationList.add(SplashAnimation.INTRO)
        mAnimationList.add(SplashAnimation.PROGRESS)
        // initDone is still false here, so stored credentials without the commercial flag yield
        // LOGIN.
        when (getSplashInitType()) {
            SplashInitType.COMMERCIAL,
            SplashInitType.LOGIN_ACTIVITY,
            SplashInitType.MAIN_ACTIVITY -> mAnimationList.remove(SplashAnimation.PROGRESS)
            SplashInitType.LOGIN ->
                if (loginCredentialsValid()) {
                    // The !! relies on loginCredentialsValid having just found both values
                    // non-empty.
                    login(
                        LocalPreferenceManager.getInstance().login!!,
                        LocalPreferenceManager.getInstance().loginPassword!!
                    )
                }else{
                    mAnimationList.remove(SplashAnimation.PROGRESS)
                }

        }
        playLottieAnimation()
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        Log.i("TRACK_LOGIN","isAutoLoginSuccessful "+isAutoLoginSuccessful)
        Log.i("TRACK_LOGIN","splashFinishType "+splashFinishType)
        // A successful auto-login goes straight to the main screen; otherwise a queue already
        // drained while paused finishes with its saved route, and nothing happens while animations
        // still run.
        if (autoConnectLogin() && isAutoLoginSuccessful) {
            Log.i("TRACK_LOGIN","INSIDE if splashFinishType MAIN_ACTIVITY")
            finishSplash(SplashInitType.MAIN_ACTIVITY)
        } else if (isAnimationEnded) {
            finishSplash(splashFinishType)
        }
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onDestroy() {
        // Drops listeners and the pending timeout so no callback reaches a destroyed activity, and
        // resets the play-once flags.
        unregisterAnimation()
        splashTimeout = false
        mHandler.removeCallbacksAndMessages(null)
        hasPlayedOnceAnim1 = false
        hasPlayedOnceAnim2 = false
        super.onDestroy()
    }

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        playLottieAnimation()
    }

    /**
     * Back presses are ignored while the splash runs.
     */
    override fun onBackPressed() {
        // do nothing
    }

    /**
     * Gets the splash view animation and call after animation end method.
     */
    private fun playLottieAnimation() {
        // Example with login: [INTRO, PROGRESS] plays INTRO and leaves [PROGRESS]; INTRO's end
        // plays PROGRESS, which re-inserts itself while initDone is false, leaving [PROGRESS]
        // until onLoginFinished or the timeout removes it.
        if (mAnimationList.isNotEmpty() && !splashTimeout) {
            val nextAnimation = mAnimationList[0]
            nextAnimation.initView()
            when(mAnimationList[0])
            {
                SplashAnimation.INTRO -> {
                    if(!hasPlayedOnceAnim1)
                    { mAnimationView1.addAnimatorListener(this)
                        mAnimationView1.playAnimation()
                        hasPlayedOnceAnim1 = true}
                    currentAnimationView=mAnimationView1
                }
                SplashAnimation.PROGRESS -> {
                    if(!mAnimationView2.isAnimating && !hasPlayedOnceAnim2) {
                        mAnimationView2.addAnimatorListener(this)
                        mAnimationView2.playAnimation()
                        hasPlayedOnceAnim2 = true
                    }
                    currentAnimationView=mAnimationView2
                    // Inserting at index 0 before removeAt(0) keeps PROGRESS at the head, so the
                    // queue cannot drain before initialisation ends.
                    if(!initDone) {
                        mAnimationList.add(0,SplashAnimation.PROGRESS)
                    }
                }
            }
            mAnimationList.removeAt(0)
        } else {
            // The queue is empty or the timeout was reached: stop listening so no further end
            // events re-enter here.
            unregisterAnimation()
            //avoid timeout to be triggered if animation is over
            splashTimeout = false
            isAnimationEnded = true
            // While paused, navigation waits for onResume, which uses splashFinishType.
            if (isPaused) {
                mHandler.removeCallbacksAndMessages(null)
                splashFinishType = getSplashInitType()
            } else {
                finishSplash(getSplashInitType())
                mHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * The order matters: the commercial flag wins, then missing credentials, then the login
     * outcome. Example: credentials stored, initDone true and initSuccess false give
     * LOGIN_ACTIVITY.
     */
    private fun getSplashInitType(): SplashInitType {
        return when {
            LocalPreferenceManager.getInstance().showCommercialIfFirst() -> {
                SplashInitType.COMMERCIAL
            }
            !autoConnectLogin() -> {
                SplashInitType.LOGIN_ACTIVITY
            }
            else -> {
                if (initDone) {
                    if (initSuccess) {
                        SplashInitType.MAIN_ACTIVITY
                    } else {
                        SplashInitType.LOGIN_ACTIVITY
                    }

                } else {
                    SplashInitType.LOGIN
                }
            }
        }
    }


    /**
     * Defined inside the activity so the enum entries can reach its views; shows the view for this
     * step and hides the first view for PROGRESS.
     */
    fun SplashAnimation.initView() {
        when (this) {
            SplashAnimation.INTRO -> {

                if (mAnimationView1.visibility != View.VISIBLE) {
                    mAnimationView1.visible()
                }
            }
            SplashAnimation.PROGRESS -> {
                if (mAnimationView1.visibility == View.VISIBLE) {
                    mAnimationView1.gone()
                }
                if (mAnimationView2.visibility != View.VISIBLE) {
                    mAnimationView2.visible()
                }
            }
        }
    }

    /**
     * Starts the commercial screen; done by subclasses.
     */
    protected open fun startCommercialActivity() {
        // start the commercial activity
    }

    /**
     * Clears the app notifications.
     */
    open fun clearNotification() {
        Connexoon.clearNotifications(this)
    }

    /**
     * Starts the login screen; done by subclasses.
     */
    protected open fun startLoginActivity() {
        // start the login activity
    }

    /**
     * Returned by proceedWithLogin to LoginManager; subclasses can override the default true.
     */
    open fun proceedWithLoginn() :Boolean{
        return true
    }

    /**
     * Starts the main screen; done by subclasses.
     */
    protected open fun startActivity() {
        // load the main activity
    }

    /**
     * Unregister all animation components
     */
    private fun unregisterAnimation() {
        mAnimationView1.removeAllAnimatorListeners()
        mAnimationView2.removeAllAnimatorListeners()
    }

    /**
     * @return whether both a login and a password are stored
     */
    private fun loginCredentialsValid(): Boolean {
        // Uses TextUtils.isEmpty, so null and empty strings both fail.
        val login = LocalPreferenceManager.getInstance().login
        val loginPassword = LocalPreferenceManager.getInstance().loginPassword
        return !TextUtils.isEmpty(login) && !TextUtils.isEmpty(loginPassword)
    }

    private fun login(username: String, password: String) {
        // The timeout starts first, so routing happens even if no login result arrives; initDone
        // is reset so PROGRESS holds the queue.
        startSplashTimeOut()
        Connexoon.isExpired = false
        initDone = false
        initBeforeLogin()
        LoginManager.instance
                .startLogin(username, password, this, false)
    }

    protected open fun initBeforeLogin() {

    }



    override fun proceedWithLogin(): Boolean
    {
        return proceedWithLoginn()
    }

    /**
     * @return whether we should auto reconnect to the previously connected account
     */
    private fun autoConnectLogin(): Boolean {

        // checks whether login and password are stored in preferences
        return !StringUtils.isEmptyAny(
            LocalPreferenceManager.getInstance().login,
            LocalPreferenceManager.getInstance().loginPassword
        )
    }

    /**
     * Set only by the timeout callback; it makes playLottieAnimation skip the queue and finish.
     */
    private var splashTimeout = false
    private fun startSplashTimeOut() {
        // Example: with login and password stored the delay is 12 * 1000 = 12000 ms, otherwise
        // 5000 ms.
        val splashTimeoutDuration =if (autoConnectLogin()) 12 * 1000L else 5 * 1000L
        // On expiry it marks init as done, removes the animation listeners and drains the queue:
        // playLottieAnimation sees splashTimeout and routes with the current outcome.
        mHandler.postDelayed({
            // splash timeout reached
            initDone = true
            splashTimeout = true
            unregisterAnimation()
            playLottieAnimation()
        }, splashTimeoutDuration)
    }

    override fun proceedWithLocalInit(): Boolean {
     return true
    }


    override fun onLoginFinished(
        success: Boolean,
        error: EPError?,
        initError: InitManager.InitError?
    ) {
        // Records the outcome. The splash moves on at the next animation end or in onResume. The
        // progress plays once: once it has started, PROGRESS leaves the queue, so that its end moves
        // on, or this call when it has already ended.
        initDone = true
        initSuccess = success
        isAutoLoginSuccessful = success
        // Example: PROGRESS has ended with the queue at [PROGRESS]; here the queue becomes empty
        // and playLottieAnimation routes to MAIN_ACTIVITY on success.
        if (hasPlayedOnceAnim2 && !isAnimationEnded) {
            mAnimationList.remove(SplashAnimation.PROGRESS)
            if (!mAnimationView2.isAnimating) playLottieAnimation()
        }
    }

    /**
     * @return the [Application] instance
     */
    override val applicationForMyfox: Application
        get() = application
    /**
     * Maps a route to its hook: LOGIN and LOGIN_ACTIVITY both open the login screen. The main
     * screen opens only while the migration status is UNKNOWN; otherwise a blocking dialog leads
     * back to login.
     */
    fun finishSplash(type: SplashInitType){
        when (type) {
            SplashInitType.COMMERCIAL-> startCommercialActivity()
            SplashInitType.LOGIN_ACTIVITY,
            SplashInitType.LOGIN -> startLoginActivity()
            SplashInitType.MAIN_ACTIVITY -> {
                if (TaHomaMigrationManager.getMigrationStatus() === TaHomaMigrationManager.MigrateStatus.UNKNOWN) {
                    startActivity()
                } else {
                    TaHomaMigrationManager.showAppBlockedDialog(this) { startLoginActivity()}
                }
            }
        }
    }
}
