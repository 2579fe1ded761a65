/*
 * Implements ChatDao2 over the dateReq table with insertionAdapter, sharedStatement and the
 * execute helpers. Writes reuse statements built once per DAO, and every read maps rows through
 * readRequest. ChatMessageRepository inserts a request with its process id and then renames it to
 * the server's id through updateRequestId.
 */
package app.message.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import app.chat.entity.DateRequest

/** ChatDao2 over `dateReq`, hand-written as room-compiler would write it. */
class ChatDao2_Impl(private val __db: RoomDatabase) : ChatDao2 {
    /**
     * INSERT OR REPLACE: a row that clashes on a unique key is replaced instead of failing the
     * insert.
     */
    private val __insertionAdapterOfDateRequest = insertionAdapter<DateRequest>(
        __db, "INSERT OR REPLACE INTO `dateReq` (`dateReqId`,`servdatereqid`,`hostid`,`status`,`datetime`) VALUES (?,?,?,?,?)",
    ) { arrayOf(it.dateReqId, it.servdatereqid, it.hostid, it.status, it.datetime) }
    /**
     * Matched on servdatereqid, so a request that is still pending is found by its process id.
     */
    private val __preparedStmtOfUpdateRequestStatus =
        sharedStatement(__db, "UPDATE dateReq SET status = ? WHERE servdatereqid = ?")
    private val __preparedStmtOfUpdateRequestId =
        sharedStatement(__db, "UPDATE dateReq SET dateReqId = ?, status = ?, servdatereqid = ? WHERE servdatereqid = ?")
    private val __preparedStmtOfDeleteRequest = sharedStatement(__db, "DELETE FROM dateReq WHERE servdatereqid = ?")

    override suspend fun insert(obj: DateRequest): Long = executeInsert(__db, __insertionAdapterOfDateRequest, obj)

    override suspend fun getPendingRequests(): List<DateRequest> =
        executeQuery(__db, "SELECT * FROM dateReq WHERE status = '0'") { it.rows(::readRequest) }

    override suspend fun updateRequestStatus(servReqId: String, deliveryStatus: String) =
        executeUpdate(__db, __preparedStmtOfUpdateRequestStatus, deliveryStatus, servReqId)

    /**
     * Both id columns become the new id. Example: a row inserted as (p, p, host, "0", t), after
     * updateRequestId(p, s, "1"), reads (s, s, host, "1", t).
     */
    override suspend fun updateRequestId(oldServReqId: String, newServReqId: String, deliveryStatus: String) =
        executeUpdate(__db, __preparedStmtOfUpdateRequestId, newServReqId, deliveryStatus, newServReqId, oldServReqId)

    /**
     * The offset counts rows, not pages: offset 40 yields rows 41 to 60, newest first. Pending
     * requests (status '0') are left out.
     */
    override suspend fun getRequestsPage(offset: Int): List<DateRequest> =
        executeQuery(__db, "SELECT * FROM dateReq WHERE status != '0' ORDER BY datetime DESC LIMIT ?,20", offset) {
            it.rows(::readRequest)
        }

    override suspend fun deleteRequest(serverReqId: String) = executeUpdate(__db, __preparedStmtOfDeleteRequest, serverReqId)

    /**
     * Returns every status, pending included; NotificationsFragment scans this list to find the
     * other user.
     */
    override suspend fun getAllRequests(): List<DateRequest> = executeQuery(__db, "SELECT * FROM dateReq") { it.rows(::readRequest) }

    /**
     * Every column is read with !!, so a NULL in any of them throws.
     */
    private fun readRequest(c: Cursor) =
        DateRequest(c.text("dateReqId")!!, c.text("servdatereqid")!!, c.text("hostid")!!, c.text("status")!!, c.text("datetime")!!)
}
