/*
 * Declares an empty marker interface with no members to implement.
 */
package vn.evtaria.riki._re.domain

interface IDBAccessProtocols {}
