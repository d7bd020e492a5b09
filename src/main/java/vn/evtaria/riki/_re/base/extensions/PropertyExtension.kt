/*
 * Context extension properties that read and write the user's name, email and avatar URL in one
 * private SharedPreferences file named by Constant.RIKI_SHARE_PREFS_NAME. They also expose a
 * LayoutInflater.
 */
package vn.evtaria.riki._re.base.extensions

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import vn.evtaria.riki._re.base.Constant

val Context.rikiSharedPreferences: SharedPreferences
    get() = getSharedPreferences(Constant.RIKI_SHARE_PREFS_NAME, Context.MODE_PRIVATE)

/**
 * Each read opens a fresh Editor, so separate uses are committed independently.
 */
val Context.rikiSharedPreferencesEditor: SharedPreferences.Editor
    get() = getSharedPreferences(Constant.RIKI_SHARE_PREFS_NAME, Context.MODE_PRIVATE).edit()

val Context.rikiInflater: LayoutInflater
    get() = LayoutInflater.from(this)

/**
 * Returns an empty string when no value is stored; the setter writes asynchronously through
 * apply().
 */
var Context.nameUser: String?
    get() = rikiSharedPreferences.getString(Constant.KEY_NAME_USER, "")
    set(value) = rikiSharedPreferencesEditor.putString(Constant.KEY_NAME_USER,value).apply()

var Context.emailUser: String?
    get() = rikiSharedPreferences.getString(Constant.KEY_EMAIL_USER, "")
    set(value) = rikiSharedPreferencesEditor.putString(Constant.KEY_EMAIL_USER,value).apply()

var Context.urlAvatarUser: String?
    get() = rikiSharedPreferences.getString(Constant.KEY_URL_AVATAR, "")
    set(value) = rikiSharedPreferencesEditor.putString(Constant.KEY_URL_AVATAR,value).apply()
