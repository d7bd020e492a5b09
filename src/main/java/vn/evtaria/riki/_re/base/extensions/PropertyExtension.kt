package vn.evtaria.riki._re.base.extensions

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater

val Context.rikiSharedPreferences: SharedPreferences
    get() = getSharedPreferences("RikiOnlineSharedPrefes", Context.MODE_PRIVATE)

/**
 * Each read returns a new editor, so a change must be chained and applied in one expression.
 */
val Context.rikiSharedPreferencesEditor: SharedPreferences.Editor
    get() = getSharedPreferences("RikiOnlineSharedPrefes", Context.MODE_PRIVATE).edit()

val Context.rikiInflater: LayoutInflater
    get() = LayoutInflater.from(this)

/**
 * Reads give an empty string when unset. Writing null removes the key, and apply saves
 * asynchronously.
 */
var Context.nameUser: String?
    get() = rikiSharedPreferences.getString("key_name_user", "")
    set(value) = rikiSharedPreferencesEditor.putString("key_name_user",value).apply()

var Context.emailUser: String?
    get() = rikiSharedPreferences.getString("key_email_user", "")
    set(value) = rikiSharedPreferencesEditor.putString("key_email_user",value).apply()

var Context.urlAvatarUser: String?
    get() = rikiSharedPreferences.getString("key_url_avatar", "")
    set(value) = rikiSharedPreferencesEditor.putString("key_url_avatar",value).apply()
