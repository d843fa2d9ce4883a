package app.scanner

import android.view.View
import androidx.viewbinding.ViewBinding
import base.BaseFragment

/** The info sheet: Share sends the share text, Mail opens the mail link. */
class InfoFragment : BaseFragment() {
    override fun createBinding(): ViewBinding {
        val view = layoutInflater.inflate(R.layout.info, null, false)
        return ViewBinding { view }
    }

    override fun initViews() {
        val root = getBinding().root
        root.findViewById<View>(R.id.share_button)!!.setOnClickListener(ActionClickListener(this, 0))
        root.findViewById<View>(R.id.mail_button)!!.setOnClickListener(ActionClickListener(this, 1))
    }
}
