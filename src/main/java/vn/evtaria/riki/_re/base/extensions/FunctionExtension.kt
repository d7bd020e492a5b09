/*
 * Every function here forwards its arguments unchanged to the extension of the same name in this
 * package and returns that result. No state is kept and nothing is checked on the way, so
 * threading, nulls and failures are exactly those of the extension being called.
 */
package vn.evtaria.riki._re.base.extensions

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.view.View
import androidx.annotation.ColorRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import vn.evtaria.riki._re.base.common.OnKeyboardChangeListener
import vn.evtaria.riki._re.ui.uicomponents.HighLightTutorialView

// Plain-function and property forms of the extensions, kept apart from them because both compile
// to the same static signatures.

fun replaceScreen(fragmentManager: FragmentManager, fragment: Fragment, tag: String) =
    fragmentManager.replaceScreen(fragment, tag)

fun addScreen(fragmentManager: FragmentManager, fragment: Fragment, tag: String) =
    fragmentManager.addScreen(fragment, tag)

fun getRikiSharedPreferences(context: Context): SharedPreferences = context.rikiSharedPreferences

/**
 * A computed property: getTutorialView runs on every read and nothing is stored, and the value is
 * null when it returns none.
 */
val FragmentActivity.tutorialView: HighLightTutorialView?
    get() = getTutorialView()

fun reportError(activity: FragmentActivity, textError: String) = activity.reportError(textError)

fun subscribeKeyboardChangeListener(activity: FragmentActivity, listener: OnKeyboardChangeListener) =
    activity.subscribeKeyboardChangeListener(listener)

fun unSubscribeKeyboardChangeListener(activity: FragmentActivity, listener: OnKeyboardChangeListener) =
    activity.unSubscribeKeyboardChangeListener(listener)

fun showChooserImage(fragment: Fragment, uri: Uri?) = fragment.showChooserImage(uri)

/**
 * The flow is the one scope.interval returns, so its timing and its cancellation follow that
 * extension and the scope passed in.
 */
fun interval(scope: CoroutineScope, timeIntervalMs: Long): Flow<Long> = scope.interval(timeIntervalMs)

/**
 * Both arguments are color resource ids, as the ColorRes annotations mark, and not packed color
 * values.
 */
fun changeBackgroundAnimation(view: View, @ColorRes defaultColor: Int, @ColorRes color: Int) =
    view.changeBackgroundAnimation(defaultColor, color)
