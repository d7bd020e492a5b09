/*
 * Finds the flashcard whose name matches the kanji text shown in the given card view and loads its
 * audio into the view's shared audio controller. When the controller reports the audio is
 * prepared, it plays only if auto-play is on and the audio icon is visible. The passed scope is
 * cancelled after the loop.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.view.View
import android.widget.ImageView

import androidx.core.view.isVisible

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

import vn.evtaria.riki.R
import vn.evtaria.riki._re.domain.entities.flashcard.FlashCard

internal fun setAudioForFlashCard(scope: CoroutineScope, flashCardView: FlashCardView, view: View) {
    for (flashCard in flashCardView.listFlashcardsCurrent) {
        // A null name makes the comparison null, and the == true check treats that as no match;
        // the search does not stop at the first match.
        if (flashCard.name?.contentEquals(view.findViewById<RikiTextView>(R.id.textKanji).text) == true) {
            flashCard.audio?.let {
                flashCardView.audioController.setDataSource(it)
                flashCardView.audioController.listenerWhenPrepared {
                    if (flashCardView.autoPlayAudio) {
                        val iconAudio = view.findViewById<ImageView>(R.id.iconAudio)
                        if (iconAudio.isVisible) {
                            flashCardView.audioController.play()
                        }
                    }
                }
                      }
        }
    }
    scope.cancel()
}
