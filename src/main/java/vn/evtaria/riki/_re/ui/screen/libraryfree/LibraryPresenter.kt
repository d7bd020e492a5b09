/*
 * Concrete presenter for the library screen, with no behavior of its own.
 */
package vn.evtaria.riki._re.ui.screen.libraryfree

class LibraryPresenter : LibraryContract.Presenter<LibraryContract.View>()
