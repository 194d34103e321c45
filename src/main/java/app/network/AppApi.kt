/*
 * Declares the suspend Retrofit calls for the SMS code, login and update check, and inherits the
 * file download call so one service covers both.
 */
package app.network

import com.ixnelio.benjaxian.entry.BaseEntry
import com.ixnelio.benjaxian.entry.CheckUpdateEntry
import com.ixnelio.benjaxian.entry.GetVerifyCode
import com.ixnelio.benjaxian.entry.LoginEntry
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AppApi : DownloadApi {

    @POST("api/app/login/sms")
    suspend fun sendVerifyCode(@Body request: GetVerifyCode): Response<BaseEntry>

    /**
     * Login sends the same GetVerifyCode body type as the code request.
     */
    @POST("api/app/login")
    suspend fun login(@Body request: GetVerifyCode): Response<LoginEntry>

    @POST("api/app/update")
    suspend fun checkUpdate(@Body request: CheckUpdateEntry): Response<CheckUpdateEntry>

}
