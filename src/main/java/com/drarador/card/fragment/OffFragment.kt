package com.drarador.card.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarador.card.R
import com.drarador.card.adapter.BenefitAdapter
import com.drarador.card.base.BaseFragmentNew

/**
 * A simple [Fragment] subclass.
 * Use the [OffFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class OffFragment : BaseFragmentNew() {

    private var mAdapter: BenefitAdapter? = null

    private var headView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_benefit_list, container, false)
    }

    /**
     * Reuses the benefit list layout. The title reads R.string.off, while the back button, the
     * first menu icon and the list are hidden.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.off)
        requireView().findViewById<LinearLayout>(R.id.ll_back).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_first_menu).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rv_benefit).visibility = View.GONE

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         * @return A new instance of fragment OffFragment.
         */
        @JvmStatic
        fun newInstance() = OffFragment()
    }

}
