/*
 * Turns a deck of flashcards into a shuffled multiple-choice quiz and shows one question per
 * RecyclerView row. setData builds the quiz list once, and the adapter then reads that list for
 * counts and binding. getData hands back the same objects, so a caller can see which answer the
 * user picked for each card. Each view holder wires its four answer views in init, and bindData
 * points the holder at the current card before any click can write to it. The highlighted answer
 * is kept in the card as text and re-applied on every bind, so it survives row recycling.
 */
package vn.evtaria.riki._re.ui.screen.flashcardstudy

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.flashcard.FlashCard
import vn.evtaria.riki._re.domain.entities.flashcard.FlashCardTesting
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class FlashcardAdapter : RecyclerView.Adapter<FlashcardAdapter.FlashcardViewHolder>() {
    /**
     * Null until setData runs, so the item count is zero and no row is bound before then. Once
     * setData has run it is never null again.
     */
    private var listFlashcardTesting: List<FlashCardTesting>? = null

    override fun getItemCount(): Int {
        return listFlashcardTesting?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlashcardViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_flashcard_for_testing, parent, false)
        return FlashcardViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: FlashcardViewHolder, position: Int) {
        // Only reached for positions below getItemCount, so the list is non-null here and get
        // stays in range.
        holder.bindData(listFlashcardTesting?.get(position))
    }

    /**
     * Rebuilds the whole quiz from the deck, which discards any earlier selections, and returns
     * the adapter so the call can be chained.
     */
    fun setData(listFlashcard: List<FlashCard>?): FlashcardAdapter {
        algorithmCreateFlashcard(listFlashcard)
        return this
    }

    /**
     * Returns the built quiz in the shuffled order shown on screen, including each card's
     * textUserSelected.
     */
    fun getData(): List<FlashCardTesting>? {
        return listFlashcardTesting
    }

    // Puts the card's own description into a random answer slot and fills the
    // other slots with distinct, non-empty descriptions picked from the deck.
    private fun algorithmCreateFlashcard(listFlashcard: List<FlashCard>?) {
        // Starts from a fresh list. A null deck leaves it empty, so getItemCount returns zero.
        listFlashcardTesting = ArrayList()
        // Each pass builds one question. The retry loops below draw while the deck still offers a
        // distinct non-empty description that no slot holds, so a deck with fewer than four leaves
        // the slots it can't fill empty.
        val descriptions = listFlashcard?.mapNotNull { it.description }?.filter { it.isNotEmpty() } ?: emptyList()
        listFlashcard?.indices?.forEach {
            val flashCardTesting = FlashCardTesting(listFlashcard[it].name, listFlashcard[it].description)
            // Recomputed on every check as the pooled descriptions minus every text already in a
            // slot. Example: with descriptions [x, y, z] and slots holding x and y, z remains, so
            // drawing continues. Once z is placed nothing remains and the loops stop.
            val canDraw = { (descriptions - flashCardTesting.run { setOf(textA, textB, textC, textD) }).isNotEmpty() }
            // Picks the slot for the correct description, 1 to 4 inclusive. The other three slots
            // are then filled left to right, each checked against the correct slot and every slot
            // filled before it.
            when ((1..4).random()) {
                1 -> {
                    flashCardTesting.apply {
                        // A card with no description gets an empty correct slot.
                        textA = listFlashcard[it].description ?: ""
                        // Draws from the whole deck, the current card included. A draw of the
                        // card's own description equals textA and is retried.
                        while ((textB.isNullOrEmpty() || textB == textA) && canDraw()) textB =
                            listFlashcard[listFlashcard.indices.random()].description ?: ""
                        while ((textC.isNullOrEmpty() || textC == textA || textC == textB) && canDraw()) textC =
                            listFlashcard[listFlashcard.indices.random()].description ?: ""
                        while ((textD.isNullOrEmpty() || textD == textA || textD == textB || textD == textC) && canDraw()) textD =
                            listFlashcard[listFlashcard.indices.random()].description ?: ""
                    }
                }

                // Same scheme with the correct answer in B, so A is drawn first and checked only
                // against B.
                2 -> {
                    flashCardTesting.apply {
                        textB = listFlashcard[it].description ?: ""
                        while ((textA.isNullOrEmpty() || textA == textB) && canDraw()) textA =
                            listFlashcard[listFlashcard.indices.random()].description ?: ""
                        while ((textC.isNullOrEmpty() || textC == textA || textC == textB) && canDraw()) textC =
                            listFlashcard[listFlashcard.indices.random()].description ?: ""
                        while ((textD.isNullOrEmpty() || textD == textA || textD == textB || textD == textC) && canDraw()) textD =
                            listFlashcard[listFlashcard.indices.random()].description ?: ""
                    }
                }

                3 -> {
                    flashCardTesting.apply {
                        textC = listFlashcard[it].description ?: ""
                        while ((textA.isNullOrEmpty() || textA == textC) && canDraw()) textA =
                            listFlashcard[listFlashcard.indices.random()].description ?: ""
                        while ((textB.isNullOrEmpty() || textB == textA || textB == textC) && canDraw()) textB =
                            listFlashcard[listFlashcard.indices.random()].description ?: ""
                        while ((textD.isNullOrEmpty() || textD == textA || textD == textB || textD == textC) && canDraw()) textD =
                            listFlashcard[listFlashcard.indices.random()].description ?: ""
                    }
                }

                // Same scheme with the correct answer in D. C is checked against all three others.
                4 -> {
                    flashCardTesting.apply {
                        textD = listFlashcard[it].description ?: ""
                        while ((textA.isNullOrEmpty() || textA == textD) && canDraw()) textA =
                            listFlashcard[listFlashcard.indices.random()].description ?: ""
                        while ((textB.isNullOrEmpty() || textB == textA || textB == textD) && canDraw()) textB =
                            listFlashcard[listFlashcard.indices.random()].description ?: ""
                        while ((textC.isNullOrEmpty() || textC == textA || textC == textB || textC == textD) && canDraw()) textC =
                            listFlashcard[listFlashcard.indices.random()].description ?: ""
                    }
                }
            }
            (listFlashcardTesting as ArrayList<FlashCardTesting>).add(flashCardTesting)
        }

        // Shuffles the question order after building, so rows do not follow deck order. Slot
        // positions were already random per card.
        if (listFlashcard != null) listFlashcardTesting = listFlashcardTesting?.shuffled()
    }

    /**
     * Inner class so bindData can read the adapter's list size for the counter.
     */
    inner class FlashcardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Updated on every bind. The click listeners set once in init read it at click time, so a
         * recycled holder writes the choice into the card it currently shows.
         */
        var flashCardTesting: FlashCardTesting? = null

        init {
            // Listeners are attached once per holder, not per bind. Each one first moves the
            // highlight and then stores the clicked text.
            itemView.findViewById<RikiTextView>(R.id.answerAFC).setOnSingleClickListener {
                setStateSelectedAnswer(it)
                // The choice is stored as the answer text, not the slot. bindData restores the
                // highlight by matching text, which works because the non-empty texts on a card
                // are kept distinct.
                flashCardTesting?.textUserSelected =
                    itemView.findViewById<RikiTextView>(R.id.answerAFC).text.toString()
            }

            itemView.findViewById<RikiTextView>(R.id.answerBFC).setOnSingleClickListener {
                setStateSelectedAnswer(it)
                flashCardTesting?.textUserSelected =
                    itemView.findViewById<RikiTextView>(R.id.answerBFC).text.toString()
            }

            itemView.findViewById<RikiTextView>(R.id.answerCFC).setOnSingleClickListener {
                setStateSelectedAnswer(it)
                flashCardTesting?.textUserSelected =
                    itemView.findViewById<RikiTextView>(R.id.answerCFC).text.toString()
            }

            itemView.findViewById<RikiTextView>(R.id.answerDFC).setOnSingleClickListener {
                setStateSelectedAnswer(it)
                flashCardTesting?.textUserSelected =
                    itemView.findViewById<RikiTextView>(R.id.answerDFC).text.toString()
            }

            // After layout, place the question a third of the way between the counter and the first answer.
            itemView.post {
                (itemView.findViewById<RikiTextView>(R.id.textQuestion).layoutParams as RelativeLayout.LayoutParams).also {
                    // Integer division of the gap between the two views. For example, answer A's
                    // top at 600 and the counter's bottom at 150 give a margin of 150 pixels.
                    it.topMargin =
                        (itemView.findViewById<RikiTextView>(R.id.answerAFC).top - itemView.findViewById<RikiTextView>(R.id.textNumberQuestion).bottom) / 3
                    // Reassigning the params makes the view lay out again with the new margin.
                    itemView.findViewById<RikiTextView>(R.id.textQuestion).layoutParams = it
                }
            }
        }

        fun bindData(flashCardTesting: FlashCardTesting?) {
            this.flashCardTesting = flashCardTesting

            // The counter is one-based: position 0 in a list of 10 shows 1/10. The !! holds
            // because rows are bound only after setData has made the list non-null.
            itemView.findViewById<RikiTextView>(R.id.textNumberQuestion).text =
                "${adapterPosition + 1}/${listFlashcardTesting!!.size}"

            itemView.apply {
                findViewById<RikiTextView>(R.id.textQuestion).text =
                    flashCardTesting?.textQuestion
                findViewById<RikiTextView>(R.id.answerAFC).text =
                    flashCardTesting?.textA
                findViewById<RikiTextView>(R.id.answerBFC).text =
                    flashCardTesting?.textB
                findViewById<RikiTextView>(R.id.answerCFC).text =
                    flashCardTesting?.textC
                findViewById<RikiTextView>(R.id.answerDFC).text =
                    flashCardTesting?.textD
            }

            // Compared against the texts just set above, so this must run after them. The first
            // slot whose text equals the stored choice is highlighted.
            val textAnswerUserSelected = flashCardTesting?.textUserSelected
            // With no stored choice, or one that matches no slot, the else branch clears all four
            // highlights. A recycled row needs this because isSelected carries over from its
            // previous card.
            when (textAnswerUserSelected) {
                itemView.findViewById<RikiTextView>(R.id.answerAFC).text.toString() -> setStateSelectedAnswer(
                    itemView.findViewById<RikiTextView>(R.id.answerAFC)
                )

                itemView.findViewById<RikiTextView>(R.id.answerBFC).text.toString() -> setStateSelectedAnswer(
                    itemView.findViewById<RikiTextView>(R.id.answerBFC)
                )

                itemView.findViewById<RikiTextView>(R.id.answerCFC).text.toString() -> setStateSelectedAnswer(
                    itemView.findViewById<RikiTextView>(R.id.answerCFC)
                )

                itemView.findViewById<RikiTextView>(R.id.answerDFC).text.toString() -> setStateSelectedAnswer(
                    itemView.findViewById<RikiTextView>(R.id.answerDFC)
                )

                else -> setStateSelectedAnswer(null)
            }
        }

        /**
         * Marks exactly one answer view as selected by comparing the given view with each of the
         * four. A null view or any other view clears all four.
         */
        fun setStateSelectedAnswer(view: View?) {
            when (view) {
                itemView.findViewById<RikiTextView>(R.id.answerAFC) -> {
                    itemView.findViewById<RikiTextView>(R.id.answerAFC).isSelected = true
                    itemView.findViewById<RikiTextView>(R.id.answerBFC).isSelected = false
                    itemView.findViewById<RikiTextView>(R.id.answerCFC).isSelected = false
                    itemView.findViewById<RikiTextView>(R.id.answerDFC).isSelected = false
                }

                itemView.findViewById<RikiTextView>(R.id.answerBFC) -> {
                    itemView.findViewById<RikiTextView>(R.id.answerAFC).isSelected = false
                    itemView.findViewById<RikiTextView>(R.id.answerBFC).isSelected = true
                    itemView.findViewById<RikiTextView>(R.id.answerCFC).isSelected = false
                    itemView.findViewById<RikiTextView>(R.id.answerDFC).isSelected = false
                }

                itemView.findViewById<RikiTextView>(R.id.answerCFC) -> {
                    itemView.findViewById<RikiTextView>(R.id.answerAFC).isSelected = false
                    itemView.findViewById<RikiTextView>(R.id.answerBFC).isSelected = false
                    itemView.findViewById<RikiTextView>(R.id.answerCFC).isSelected = true
                    itemView.findViewById<RikiTextView>(R.id.answerDFC).isSelected = false
                }

                itemView.findViewById<RikiTextView>(R.id.answerDFC) -> {
                    itemView.findViewById<RikiTextView>(R.id.answerAFC).isSelected = false
                    itemView.findViewById<RikiTextView>(R.id.answerBFC).isSelected = false
                    itemView.findViewById<RikiTextView>(R.id.answerCFC).isSelected = false
                    itemView.findViewById<RikiTextView>(R.id.answerDFC).isSelected = true
                }

                else -> {
                    // Reached from bindData when there is no selection to restore.
                    itemView.findViewById<RikiTextView>(R.id.answerAFC).isSelected = false
                    itemView.findViewById<RikiTextView>(R.id.answerBFC).isSelected = false
                    itemView.findViewById<RikiTextView>(R.id.answerCFC).isSelected = false
                    itemView.findViewById<RikiTextView>(R.id.answerDFC).isSelected = false
                }
            }
        }
    }
}
