/*
 * Holds one mutable Boolean LiveData that screens sharing this ViewModel can post to and observe.
 */
package vn.evtaria.riki._re.ui.screen.flashcardstudy

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DataFlashcardViewModel : ViewModel() {
    var passedObservable = MutableLiveData<Boolean>()
}
