/*
 * Inflates a fragment's layout once and keeps that same view across later onCreateView calls,
 * detaching it from any old parent before returning it. The saved-state bundle captured in
 * onCreateView is passed to restoreState once the view exists, then cleared so it is applied once.
 */
package com.lorrevo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class BaseLayoutFragment : Fragment() {

    private var cachedView: View? = null
    private var viewReused = false
    private var pendingBundle: Bundle? = null

    val isViewReused: Boolean
        get() = viewReused

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        pendingBundle = savedInstanceState
        // A cached view or a zero layout id both take the else branch, which marks the view as
        // reused.
        if (cachedView == null && getLayoutId() != 0) {
            cachedView = inflater.inflate(getLayoutId(), container, false)
        } else viewReused = true

        // A reused view may still be attached to its previous container, and the framework cannot
        // attach a view that already has a parent.
        if (cachedView?.parent != null)
                (cachedView?.parent as? ViewGroup)?.let { it.removeView(cachedView) }
        return cachedView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pendingBundle?.let {
            restoreState(it)
            pendingBundle = null
        }
    }

    open fun restoreState(data: Bundle) {}
}
