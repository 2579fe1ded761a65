/*
 * Room queries over the dateReq table. A status of '0' marks a request that is still pending, and
 * any other status marks a handled one. Requests are looked up by their server id, servdatereqid.
 */
package app.message.dao

import androidx.room.Dao
import androidx.room.Query
import app.chat.entity.DateRequest

@Dao
interface ChatDao2: BaseDao<DateRequest>{

    @Query("SELECT * FROM dateReq WHERE status = '0'")
    suspend fun getPendingRequests(): List<DateRequest>

    @Query(
        "UPDATE dateReq SET status = :deliveryStatus " +
            "WHERE servdatereqid = :servReqId",
    )
    suspend fun updateRequestStatus(servReqId: String, deliveryStatus: String)

    /**
     * Sets both dateReqId and servdatereqid to the new id, so later lookups must use newServReqId.
     */
    @Query(
        "UPDATE dateReq SET dateReqId = :newServReqId, status = :deliveryStatus, " +
            "servdatereqid = :newServReqId WHERE servdatereqid = :oldServReqId",
    )
    suspend fun updateRequestId(
        oldServReqId: String,
        newServReqId: String,
        deliveryStatus: String,
    )

    /**
     * Returns only requests that are not pending, 20 per page, newest datetime first.
     */
    @Query("SELECT * FROM dateReq WHERE status != '0' ORDER BY datetime DESC LIMIT :offset,20")
    suspend fun getRequestsPage(offset: Int): List<DateRequest>

    @Query("DELETE FROM dateReq WHERE servdatereqid = :serverReqId")
    suspend fun deleteRequest(serverReqId: String)

    @Query("SELECT * FROM dateReq")
    suspend fun getAllRequests(): List<DateRequest>
}
