/*
 * Pairs a permission name with whether Android granted it.
 */
package vn.evtaria.riki._re.base.permission

class Permission(val name: String, val isGranted: Boolean)
