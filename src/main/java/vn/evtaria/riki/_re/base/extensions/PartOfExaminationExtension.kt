package vn.evtaria.riki._re.base.extensions

import vn.evtaria.riki._re.domain.entities.testgeneral.PartOfExamination

/**
 * Puts the answers of every part into map, keyed by question id: the value is the text the user
 * chose or typed ("" when unanswered). Group rows, which have no question id, are left out.
 */
fun Array<PartOfExamination>.convertInto(map: MutableMap<String, Any>) {
    forEach { part ->
        part.listItemQuestion.forEach { item ->
            item.question.id?.let { map[it.toString()] = item.answerUserSelected }
        }
    }
}
