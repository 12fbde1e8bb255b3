/*
 * Defers the dialog's setup to the UI thread once the dialog is shown. onShow posts a GoodsPayStep
 * built from this listener. Its public fields carry the activity, the dialog view, the goods data
 * and the shared Ref holders.
 */
package com.drarador.card.util

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.drarador.card.model.ForApp
import com.drarador.card.model.ZiWoYouVO
import kotlin.jvm.internal.Ref

class GoodsPayDialogOnShowListener(
    val activity: AppCompatActivity,
    val price: Ref.ObjectRef<String>,
    val goodsPrice: String,
    val goodsNumVar: Ref.IntRef,
    val dialog: View,
    val goodsId: String,
    val groupText: Ref.ObjectRef<String>,
    val groupBuy: Int,
    val skuId: String,
    val goodsAttr: Ref.ObjectRef<ForApp?>,
    val ziWoYouVO: Ref.ObjectRef<ZiWoYouVO>,
    val unionPayType: Ref.ObjectRef<String>
):
    DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        // runOnUiThread runs the step at once if the caller is already on the UI thread; otherwise
        // it queues the step.
        activity.runOnUiThread(GoodsPayStep(this))
    }
}
