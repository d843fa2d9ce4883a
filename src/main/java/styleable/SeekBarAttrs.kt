package styleable

import com.obritra.qrscanner.R

/** updatesContinuously, interval, showSign and unit, in ascending id order. */
object SeekBarAttrs {
    val styleable: IntArray = R.styleable.SeekBarAttrs
}
