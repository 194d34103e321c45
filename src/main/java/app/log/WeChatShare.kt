/*
 * Sends a WeChat mini-program card to a chat session through the WeChat Open SDK. It registers the
 * app, builds the mini-program object from the entry's url and path, adds title, description and a
 * thumbnail from the image file, sends the request, and then deletes that file.
 */
package app.log

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.ixnelio.benjaxian.base.BaseApp
import com.ixnelio.benjaxian.entry.ShareJSEntry
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayOutputStream
import java.io.File

class WeChatShare {

    companion object {

        fun shareToMiniProgram(shareObject: ShareJSEntry, imgFilepath: String?) {
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            val api: IWXAPI = WXAPIFactory.createWXAPI(BaseApp.getInstance().applicationContext, "YOUR_WECHAT_APP_ID", true)

            // 将应用的appId注册到微信
            api.registerApp("YOUR_WECHAT_APP_ID")

            val miniProgramObj = WXMiniProgramObject()
            miniProgramObj.webpageUrl = shareObject.url
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE // 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID"     // 小程序原始id
            miniProgramObj.path = shareObject.path          //小程序页面路径

            // decodeFile returns null for a null or unreadable path. The bitmap calls are then
            // skipped, and thumbData becomes an empty array.
            val bitmap = BitmapFactory.decodeFile(imgFilepath)
            val msg = WXMediaMessage(miniProgramObj)
            msg.title = shareObject.title
            msg.description = shareObject.desc

            val baos = ByteArrayOutputStream()
            // JPEG quality 40 keeps the thumbnail small. The bitmap is recycled once its bytes are
            // captured.
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 40, baos)
            msg.thumbData = baos.toByteArray()
            bitmap?.recycle()


            val req = SendMessageToWX.Req()
            req.transaction = "32323"
            req.message = msg
            req.scene = SendMessageToWX.Req.WXSceneSession  // 会话
            api.sendReq(req)


            // The image file is deleted once sendReq returns, whatever the send result.
            imgFilepath?.let { File(it).delete() }

        }

    }

}
