package app.network

import g.j0
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadApi {

    @GET
    @Streaming
    suspend fun downloadFile(@Url url: String): Response<j0>
}
