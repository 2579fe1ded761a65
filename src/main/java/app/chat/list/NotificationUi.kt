package app.chat.list

import android.text.TextUtils
import androidx.compose.ui.platform.e0_2
import app.chat.model.Notification
import app.ui.widgets.GreyDivider
import app.ui.widgets.ImageDisplay
import b0.h1_2
import com.solodating.R
import f0.c1_2
import f0.e1_2
import f0.i_2
import f0.t1_2
import g1.u_2
import w.c0_2
import w.j0_2
import w.k0_2
import w.k_2
import w.l0_2
import w.l_2
import w.m0_2
import w.m_2
import w.p0_2

fun showConfirmDialog(
    boxScope: l_2,
    notification: Notification,
    onPositiveButtonClicked: (Notification) -> Unit,
    onNegativeButtonClicked: (Notification) -> Unit,
    composer: i_2,
    changed: Int
) {
    val composer2 = composer.o(-693903874)
    val companion = q0.f_2.s
    val alignment = q0.a_2.a
    val modifier = boxScope.a(companion, alignment.e())
    composer2.e(-1989997546)
    val measurePolicy = j0_2.b(w.c_2.a.d(), alignment.g(), composer2, 0)
    composer2.e(1376089335)
    val density = composer2.B(e0_2.d())
    val layoutDirection = composer2.B(e0_2.f())
    val nodeFactory = h1.a_2.o.a()
    val materializer = u_2.a(modifier)
    if (composer2.t() !is f0.e_2) {
        f0.h_2.c()
    }
    composer2.q()
    if (composer2.l()) {
        composer2.w(nodeFactory)
    } else {
        composer2.F()
    }
    composer2.s()
    val updater = t1_2.a(composer2)
    t1_2.c(updater, measurePolicy, h1.a_2.o.d())
    t1_2.c(updater, density, h1.a_2.o.b())
    t1_2.c(updater, layoutDirection, h1.a_2.o.c())
    composer2.h()
    materializer.invoke(e1_2.a(e1_2.b(composer2)), composer2, 0)
    composer2.e(2058660585)
    composer2.e(-326682743)
    val rowScope = l0_2.a

    b0.f_2.c(
        { onNegativeButtonClicked(notification) },
        null,
        false,
        null,
        null,
        null,
        null,
        null,
        null,
        NotificationSingletons.negativeButtonContent,
        composer2,
        0,
        510
    )
    p0_2.a(
        c0_2.i(
            companion,
            x1.g_2.r(4.0f),
            0.0f,
            x1.g_2.r(4.0f),
            0.0f,
            10,
            null
        ), composer2, 6
    )
    b0.f_2.c(
        { onPositiveButtonClicked(notification) },
        c0_2.i(companion, 0.0f, 0.0f, x1.g_2.r(8.0f), 0.0f, 11, null),
        false,
        null,
        null,
        null,
        null,
        null,
        null,
        m0.c_2.b(composer2, -819891095, true) { buttonScope: k0_2, composer4: i_2, changed4: Int ->
            // Skip when nothing relevant changed and the composer allows skipping
            if (((changed4 and 0x51) xor 0x10) == 0 && composer4.r()) {
                composer4.A()
            } else {
                val labelRes: Int
                if (notification.type == "0") {
                    composer4.e(-75812152)
                    labelRes = R.string.accept
                } else {
                    composer4.e(-75812110)
                    labelRes = R.string.reveal
                }
                val label = k1.e_2.b(labelRes, composer4, 0)
                composer4.K()
                h1_2.c(
                    label, null, k1.b_2.a(R.color.solo_color, composer4, 0), 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, null, null, composer4, 0, 64, 65530
                )
            }
        },
        composer2,
        805306416, 508
    )
    composer2.K()
    composer2.K()
    composer2.L()
    composer2.K()
    composer2.K()
    val scope: c1_2? = composer2.v()
    if (scope != null) {
        scope.a { composer: i_2, i: Int ->
            showConfirmDialog(boxScope, notification, onPositiveButtonClicked, onNegativeButtonClicked, composer, changed or 1)
        }
    }
}

fun notificationItem(
    notification: Notification,
    onItemClicked: (Notification) -> Unit,
    onPositiveButtonClicked: (Notification) -> Unit,
    onNegativeButtonClicked: (Notification) -> Unit,
    composer: i_2,
    changed: Int
) {
    val composer2 = composer.o(2121020382)
    val modifier: q0.f_2
    val companion = q0.f_2.s
    modifier = if (notification.readState == 0) {
        composer2.e(1310374714)
    val value: q0.f_2 = t.b_2
        .d(
            companion,
            k1.b_2
                .a(
                    R.color.item_unread_notification
                    , composer2
                    , 0
                ),
            null,
            2,
            null
        )
    composer2.K()
        value
    } else {
        composer2.e(1310374778)
    composer2.K()
     companion

    }

    val clickableTypes = listOf("0", "1", "2")
    val item = notification.type

    val itemModifier = if (item in clickableTypes) {

    val clickable = t.h_2
        .d(modifier,
            false, null, null,
            {
               onItemClicked(notification)
            }, 7, null)
    clickable
    }else{

    modifier
    }

    composer2.e(-1113031299)
    val measurePolicy = k_2
        .a(w.c_2.a.e(),
            q0.a_2.a.f(),
            composer2,
            0)
    composer2.e(1376089335)
    val density = composer2.B(e0_2.d())
    val layoutDirection = composer2.B(e0_2.f())
    val nodeFactory = h1.a_2.o.a()
    val materializer = u_2.a(itemModifier)
    if (composer2.t() !is f0.e_2) {
        f0.h_2.c()
    }
    composer2.q()
    if (composer2.l()) {
        composer2.w(nodeFactory)
    } else {
        composer2.F()
    }
    composer2.s()
    val updater = t1_2.a(composer2)
    t1_2.c(updater, measurePolicy, h1.a_2.o.d())
    t1_2.c(updater, density, h1.a_2.o.b())
    t1_2.c(updater, layoutDirection, h1.a_2.o.c())
    composer2.h()
    materializer.invoke(e1_2.a(e1_2.b(composer2)), composer2, 0)
    composer2.e(2058660585)
    composer2.e(276693241)
    val columnScope1 = m_2.a

    notificationCard(notification, composer2, 8)
    when (notification.type) {
        "0", "3" -> {
            composer2.e(1310375138)
            showConfirmDialog(
                columnScope1,
                notification,
                onPositiveButtonClicked,
                onNegativeButtonClicked,
                composer2,
                70 or (changed and 896) or (changed and 7168)
            )
            composer2.K()
        }
        else -> {
            composer2.e(1310375225)
            composer2.K()
        }
    }

    GreyDivider.showDivider(
        c0_2.i(
            companion,
            0.0f,
            x1.g_2.r(4.0f),
            0.0f,
            0.0f,
            13,
            null
        ), composer2, 6, 0
    )

    composer2.K()
    composer2.K()
    composer2.L()
    composer2.K()
    composer2.K()

    val scope: c1_2? = composer2.v()
    if (scope != null) {
        scope.a { composer, i ->
            notificationItem(notification, onItemClicked, onPositiveButtonClicked, onNegativeButtonClicked, composer, changed or 1)
        }
    }
}

fun notificationContent(
    rowScope: k0_2,
    notification: Notification,
    composer: i_2,
    changed: Int
) {
    val composer2 = composer.o(757757180)

    val htmlText = buildMessageHtml(notification)
    HtmlText(
        htmlText,
        k0_2.a_2.a(
            rowScope,
            c0_2.h(
                q0.f_2.s,
                x1.g_2.r(8f),
                x1.g_2.r(8f),
                x1.g_2.r(8f),
                x1.g_2.r(4f)
            ),
            0.7f,
            false,
            2,
            null
        ),
        composer2,
        0,
        0
    )
    RelativeTimeText(rowScope, notification.time.toLong(), composer2, changed and 14)
    val scope: c1_2? = composer2.v()
    if (scope != null) {
        scope.a {
            composer3: i_2, _: Int ->
            notificationContent(rowScope, notification, composer3, changed or 1) }
    }
}

fun notificationCard(
    notification: Notification,
    composer: i_2,
    changed: Int
) {
    val composer3 = composer.o(-1987435466)

    val modifier = c0_2
        .i(
            q0.f_2.s,
            x1.g_2.r(8f),
            x1.g_2.r(8f),
            x1.g_2.r(8f),
            0.0f,
            8,
            null,
        )
    val composer2 = composer3
    composer2.e(-1113031299)
    val arrangement = w.c_2.a
    val verticalArrangement = arrangement.e()
    val alignment = q0.a_2.a
    val horizontalAlignment = alignment.f()
    val integer = 0
    val measurePolicy = k_2
        .a(
            verticalArrangement,
            horizontalAlignment,
            composer2,
            0,
        )
    composer2.e(1376089335)
    val density = composer2.B(e0_2.d())
    val layoutDirection = composer2.B(e0_2.f())
    val nodeFactory = h1.a_2.o.a()
    val materializer = u_2.a(modifier)
    if (composer2.t() !is f0.e_2) {
        f0.h_2.c()
    }
    composer2.q()
    if (composer2.l()) {
        composer2.w(nodeFactory)
    } else {
        composer2.F()
    }
    composer2.s()
    val updater = t1_2.a(composer2)
    t1_2.c(updater, measurePolicy, h1.a_2.o.d())
    t1_2.c(updater, density, h1.a_2.o.b())
    t1_2.c(updater, layoutDirection, h1.a_2.o.c())
    composer2.h()
    materializer.invoke(e1_2.a(e1_2.b(composer2)), composer2, integer)
    composer2.e(2058660585)
    composer2.e(276693241)
    val columnScope1 = m_2.a
    val rowModifier = m0_2.n(q0.f_2.s, 0.0f, 1, null)
    composer2.e(-1989997546)
    val horizontalArrangement = arrangement.d()
    val alignment2 = alignment.g()
    val measurePolicy2 = j0_2
        .b(
            horizontalArrangement,
            alignment2,
            composer2,
            0,
        )
    composer2.e(1376089335)
    val density2 = composer2.B(e0_2.d())
    val layoutDirection2 = composer2.B(e0_2.f())
    val nodeFactory2 = h1.a_2.o.a()
    val materializer2 = u_2.a(rowModifier)
    if (composer2.t() !is f0.e_2) {
        f0.h_2.c()
    }
    composer2.q()
    if (composer2.l()) {
        composer2.w(nodeFactory2)
    } else {
        composer2.F()
    }
    composer2.s()
    val updater2 = t1_2.a(composer2)
    t1_2.c(updater2, measurePolicy2, h1.a_2.o.d())
    t1_2.c(updater2, density2, h1.a_2.o.b())
    t1_2.c(updater2, layoutDirection2, h1.a_2.o.c())
    composer2.h()
    materializer2.invoke(e1_2.a(e1_2.b(composer2)), composer2, integer)
    composer2.e(2058660585)
    composer2.e(-326682743)
    val rowScope: k0_2 = l0_2.a
    val avatar = notification.avatar
    val avatarModifier = rowScope
        .b(m0_2
            .p(q0.f_2.s,
                x1.g_2
                    .r(40f)), alignment.d())
    ImageDisplay
        .showImage(avatar, avatarModifier,
            0, composer2, 0, 4)
    notificationContent(rowScope, notification,
        composer2, 70)
    composer2.K()
    composer2.K()
    composer2.L()
    composer2.K()
    composer2.K()
    composer2.K()
    composer2.K()
    composer2.L()
    composer2.K()
    composer2.K()

    val scope: c1_2? = composer2.v()
    if (scope != null) {
        scope.a {
                composer: i_2, i: Int -> notificationCard(notification, composer, changed or 1)
        }
    }
}



private fun escapeHtml(text: String?): String = TextUtils.htmlEncode(text.toString())

fun buildMessageHtml(notification: Notification): String {
    val userName = escapeHtml(notification.userName)
    return when (notification.type) {
        "-1" -> "<font color='#484848'>Date with User ${userName} will </font>" +
                "<font color='#070707'><b>start soon. </b></font>"
        "-2" -> "<font color='#484848'>Date with User ${userName} is </font>" +
                "<font color='#070707'><b>rejected. </b></font>"
        "0" -> "<font color='#484848'> User ${userName} has asked you for a</font>" +
                "<font color='#070707'><b> DATE? </b></font><br/><font color='#5CB5AF'>Tap to know more.</font>"
        "1" -> "<font color='#484848'>User ${userName} has started</font>" +
                "<font color='#070707'><b> Date </b> </font><font color='#484848'>with you.</font><br/>" +
                "<font color='#5CB5AF'>Tap to chat now.</font>"
        "2" -> "<font color='#484848'>User ${userName} has </font>" +
                "<font color='#070707'><b>accepted </b></font>" +
                "<font color='#484848'>your Date. <br/><font color='#5CB5AF'>Tap to chat now.</font></font>"
        "3" -> "<font color='#484848'>User ${userName} has asked to </font>" +
                "<font color='#070707'><b>reveal identity? </b></font>"
        else -> ""
    }
}
