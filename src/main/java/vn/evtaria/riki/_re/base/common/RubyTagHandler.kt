/*
 * A tag handler for Html parsing that turns ruby markup into a RubySpan over the base text,
 * carrying the annotation. Opening tags place zero-length marker spans at the current end of the
 * output. Closing ruby, rb, rt or rp tags take the last marker and act on the text written since
 * it. rt text is cut out and saved in the ruby field, and rp text is deleted. A closing ruby then
 * spans the remaining base text with the saved annotation.
 */
package vn.evtaria.riki._re.base.common

import android.text.Editable
import android.text.Html
import android.text.Spannable
import org.xml.sax.XMLReader

class RubyTagHandler(private val sourceString: String) : Html.TagHandler {
    private var ruby: String? = null

    override fun handleTag(opening: Boolean, tag: String, output: Editable,
                           xmlReader: XMLReader) {
        if (opening) {
            if (tag.equals("ruby", true)) {
                start(output, RubyTag())
            } else if (tag.equals("rt", true)) {
                start(output, RtTag())
            } else if (tag.equals("rb", true)) {
                start(output, RbTag())
            } else if (tag.equals("rp", true)) {
                start(output, RpTag())
            }
        } else if (tag.equals("ruby", true) || tag.equals("rb", true)
            || tag.equals("rt", true) || tag.equals("rp", true)) {
            handleTagInternal(output)
        }
    }

    private fun handleTagInternal(output: Editable) {
        // Takes the last RubyBaseTag span that getSpans returns; each closing tag removes the
        // marker it used.
        val rubyBaseTag = getLast(output, RubyBaseTag::class.java)
        if (rubyBaseTag != null) {
            val len = output.length
            val where = output.getSpanStart(rubyBaseTag)
            output.removeSpan(rubyBaseTag)

            // Example: in <ruby>X<rp>(</rp><rt>ex</rt><rp>)</rp></ruby>, both parentheses are
            // deleted and "ex" is saved and removed. Only "X" is left for the span when ruby
            // closes.
            if (rubyBaseTag is RpTag) {
                output.delete(where, len)
                return
            }
            // rb text stays in place as part of the base.
            if (rubyBaseTag is RbTag) {
                return
            }
            if (rubyBaseTag is RtTag) {
                ruby = output.subSequence(where, len).toString()
                output.delete(where, len)
                return
            }
            // ruby is not reset after use, so a ruby element with no rt reuses the previous
            // annotation. Before any rt has been seen, no span is set.
            if (ruby != null) {
                output.setSpan(RubySpan(ruby!!), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    private abstract class RubyBaseTag

    private class RubyTag : RubyBaseTag()

    private class RbTag : RubyBaseTag()

    private class RtTag : RubyBaseTag()

    private class RpTag : RubyBaseTag()

    companion object {
        private fun start(text: Spannable, mark: Any) {
            val len = text.length
            // A zero-length MARK_MARK span stays before text appended at its position, so
            // getSpanStart later gives the start of the element's content.
            text.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK)
        }

        /**
         * Returns null when no marker of the kind exists, which makes a closing tag with no open
         * marker a no-op.
         */
        private fun getLast(text: Spannable, kind: Class<*>): Any? {
            val objs = text.getSpans(0, text.length, kind)
            return if (objs.isEmpty()) {
                null
            } else {
                objs[objs.size - 1]
            }
        }
    }
}
