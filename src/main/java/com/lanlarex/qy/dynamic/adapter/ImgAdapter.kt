/*
 * Binds a grid of picked media, in which an entry with an empty path acts as the add tile. convert
 * draws either the add icon with no delete button, or the item's image with a delete button. It
 * adds a video badge for video and uses a placeholder for audio. getDefItemViewType applies the
 * same empty-path test, so add tiles and media cells get separate view types.
 */
package com.lanlarex.qy.dynamic.adapter

import android.text.TextUtils
import android.view.View
import app.util.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.qy.vicq.R

/**
 * 图片列表适配器
 */
class ImgAdapter(layoutResId: Int, private val datas: MutableList<LocalMedia>) : BaseQuickAdapter<LocalMedia, BaseViewHolder>(layoutResId, datas)
{
    init
    {
        // Delete clicks are reported through the item-child click listener.
        addChildClickViewIds(R.id.dynamic_public_img_item_del)
    }


    override fun convert(holder: BaseViewHolder, media: LocalMedia)
    {
        val mIvImage = holder.getView<SimpleDraweeView>(R.id.dynamic_public_img_item_icon)
        val iv_del = holder.getView<View>(R.id.dynamic_public_img_item_del)

        if (TextUtils.isEmpty(media.path))
        {
            ImageLoader.loadResource(mIvImage, R.drawable.add, false)
            iv_del.visibility = View.GONE
            return
        } else
        {
            iv_del.visibility = View.VISIBLE
        }

        val mimeType = media.mimeType
        val path: String

        // Compressed output wins over a crop. Cropped-only uses cutPath, any compressed item uses
        // compressPath, and all others use the original path. For example, an item both cropped
        // and compressed loads compressPath.
        if (media.isCut && !media.isCompressed)
        {
            // 裁剪过
            path = media.cutPath
        } else if (media.isCompressed || media.isCut && media.isCompressed)
        {
            // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
            path = media.compressPath
        } else
        {
            // 原图
            path = media.path
        }
        // The video badge is hidden unless the mime type contains video.
        holder.setGone(R.id.dynamic_public_img_item_video_icon, !(PictureMimeType.isHasVideo(media.mimeType)))

        if (PictureMimeType.isHasAudio(mimeType))
        {
            ImageLoader.loadResource(mIvImage, R.drawable.audio_placeholder, false)
        } else
        {
            ImageLoader.loadFile(mIvImage, path, false)
        }

    }

    /**
     * Because the view types differ, RecyclerView never reuses an add-tile holder for a media cell
     * or the reverse.
     */
    override fun getDefItemViewType(position: Int): Int
    {
        // 路径为空的是添加图片的占位项
        if (TextUtils.isEmpty(datas[position].path))
        {
            return 1638
        }
        return 0
    }

}
