// Stand-in for the FCM token service (Firebase Cloud Messaging's registration, which can't be reached from here):
// a Firebase component that FirebaseMessaging asks for the install's token (its optional FirebaseInstanceIdInternal);
// the token is made once per install and kept until it is deleted. Registered in the manifest's component list.
package fcm

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.components.Dependency
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal
import java.util.UUID

class PushTokenService(context: Context) : FirebaseInstanceIdInternal {
    private val prefs = context.getSharedPreferences("push_token_stand_in", Context.MODE_PRIVATE)

    override fun getId(): String = getToken().substringBefore(':')

    override fun getToken(): String = prefs.getString("token", null)
        ?: "${UUID.randomUUID()}:${UUID.randomUUID()}".also { prefs.edit().putString("token", it).apply() }

    override fun getTokenTask(): Task<String> = Tasks.forResult(getToken())

    override fun deleteToken(senderId: String, scope: String) {
        prefs.edit().remove("token").apply()
    }

    override fun addNewTokenListener(listener: FirebaseInstanceIdInternal.NewTokenListener) {}
}

class PushTokenServiceRegistrar : ComponentRegistrar {
    override fun getComponents(): List<Component<*>> = listOf(
        Component.builder(FirebaseInstanceIdInternal::class.java)
            .add(Dependency.required(Context::class.java))
            .factory { PushTokenService(it.get(Context::class.java)) }
            .build()
    )
}
