/*
 * Generic Room insert inherited by each DAO interface here; it returns the new row id.
 */
package app.message.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy

@Dao
interface  BaseDao<T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE) // Replace existing rows
    suspend fun insert(obj: T): Long
}
