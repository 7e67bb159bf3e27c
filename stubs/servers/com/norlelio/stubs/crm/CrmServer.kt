// Stand-in for the CRM server (not the real one): members with OTP sign-up, password login, expiring access tokens with
// refresh, profile, consents, tiers from approved receipt spend, notifications, stores, payment types, reward catalogues
// redeemed into coupons, coupon/voucher wallets used at stores by QR, and receipt submissions that staff approve or
// decline through operate(). All state is in memory; every answer is computed from it. Served under /restapi/.
package com.norlelio.stubs.crm

import com.norlelio.stubs.StubShop
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** What other stand-ins (e.g. the CMS) need to know about the member behind an access token. */
data class CrmMember(val shopperId: String, val tier: String, val phone: String, val name: String, val email: String)

class CrmServer(shops: List<StubShop> = emptyList(), private val ocr: OcrServer? = null) : StubHttpServer() {
    private class Tier(val name: String, val target: Int)
    companion object {
        /** The membership tiers, lowest first; the mall's loyalty-programme page names them too. */
        val TIER_NAMES = listOf("Patron", "Insider", "Enthusiast", "Inspirer")
    }
    private class Otp(val code: String, val expires: Instant) { var attempts = 0 }
    private class Note(val id: String, val title: String, val message: String, val type: String, val category: String?, val at: Instant) {
        var readAt: Instant? = null
    }
    private class Store(val id: String, val name: String, val level: String?, val unit: String?, val inRewards: Boolean, val ref: String?, val qr: String)
    private class Payment(val id: String, val name: String, val category: String?, val issuer: String?)
    private class Catalogue(
        val id: String, val name: String, val category: String, val description: String, val terms: String, val programs: List<String>,
        val external: Boolean, val stores: List<Store>, val validDays: Long, var stock: Int, val perMember: Int,
    )
    private class Coupon(val serial: String, val cat: Catalogue, val downloaded: Instant, val expiry: Instant, val code: String?) {
        var qr: String? = null; var qrExpiry: Instant? = null; var usedAt: Instant? = null
    }
    private class Voucher(val id: String, val recordId: String, val no: String, val value: Int, val expiry: Instant, val stores: List<Store>) {
        var usedAt: Instant? = null
        fun status(now: Instant) = if (usedAt != null) "Used" else if (expiry < now) "Expired" else "Active"
    }
    private class Txn(val id: String, val at: Instant, val type: String, val reason: String, val coupon: Coupon? = null, val voucher: Voucher? = null)
    private class Receipt(val id: String, val at: Instant, val imageUrl: String, val store: Store?, val payment: Payment?) {
        var status = "Pending"; var description = "Your receipt is being reviewed"; var receiptNo: String? = null; var receiptDate = ""
        var value: String? = null; var remarks: String? = null; var allowResubmission = false; var resubmission: Receipt? = null
        fun chain(): List<Receipt> = listOf(this) + (resubmission?.chain() ?: emptyList())
    }
    private class Shopper(val id: Int, val prefix: String, val mobile: String, var email: String, var passwordHash: String, val joined: Instant) {
        var given = ""; var family = ""; var gender = ""; var dob: String? = null; var postal = ""
        var address = ""; var city = ""; var state = ""; var country = ""; var deviceToken = ""
        var tier = 0; var spend = BigDecimal.ZERO; var tierStart = joined
        var emailConsent = true; var smsConsent = true; var pushConsent = true
        var deletionRequestedAt: Instant? = null; var deleted = false
        val notes = mutableListOf<Note>(); val coupons = mutableListOf<Coupon>(); val vouchers = mutableListOf<Voucher>()
        val couponTxns = mutableListOf<Txn>(); val voucherTxns = mutableListOf<Txn>(); val receipts = mutableListOf<Receipt>()
        val phone get() = prefix + mobile
    }
    private class Session(val shopper: Shopper) { var revoked = false; var access = "" }
    private class Access(val session: Session, var expires: Instant)
    private class Refresh(val session: Session, val expires: Instant) { var replacedAt: Instant? = null; var successor: Pair<String, String>? = null }

    private val tiers = TIER_NAMES.zip(listOf(1000, 5000, 15000, 15000), ::Tier)
    private val rnd = SecureRandom()
    private var seq = 1000
    private var accessTtl: Duration = Duration.ofHours(1)
    private var host = ""
    private val shoppers = mutableListOf<Shopper>()
    private val regOtps = mutableMapOf<String, Otp>()
    private val resetOtps = mutableMapOf<Int, Otp>()
    private val lastOtp = mutableMapOf<String, String>()
    private val accessTokens = mutableMapOf<String, Access>()
    private val refreshTokens = mutableMapOf<String, Refresh>()

    private val stores: List<Store> = shops.ifEmpty {
        listOf("Harbour Café", "Style Avenue", "Cinema Plus", "Green Spa", "Book Nook").map { StubShop("", it, emptyList()) }
    }.mapIndexed { i, shop ->
        val id = "S%03d".format(i + 1)
        val level = "L${i % 4 + 1}"
        Store(id, shop.name, level, "$level-%02d".format(i + 1), i % 4 != 3, shop.id.ifEmpty { null }, "STORE:$id:${hex(6)}")
    }
    private val rewardStores = stores.filter { it.inRewards }
    private val payments = listOf(
        Payment("P01", "Cash", "cash", null), Payment("P02", "Visa", "credit_card", "Visa"),
        Payment("P03", "Mastercard", "credit_card", "Mastercard"), Payment("P04", "American Express", "credit_card", "American Express"),
        Payment("P05", "Debit Card", "debit_card", null), Payment("P06", "Touch 'n Go eWallet", "ewallet", "TNG Digital"),
        Payment("P07", "GrabPay", "ewallet", "Grab"), Payment("P08", "DuitNow QR", "online_banking", "PayNet"),
    )
    private val catalogues: List<Catalogue> = run {
        val all = tiers.map { it.name }
        fun some(k: Int) = rewardStores.filterIndexed { j, _ -> j % 3 == k }.ifEmpty { rewardStores }
        listOf(
            Catalogue("C101", "RM10 Dining Treat", "dining", "RM10 off a minimum spend of RM50 at participating restaurants.",
                "Valid for 30 days from redemption. One coupon per bill.", all, false, some(0), 30, 500, 2),
            Catalogue("C102", "15% Off Fashion", "shopping", "15% off full-priced fashion items at participating stores.",
                "Valid for 30 days. Not valid with other promotions.", all, false, some(1), 30, 300, 2),
            Catalogue("C103", "Free Popcorn Combo", "entertainment", "A free regular popcorn combo with any movie ticket.",
                "Valid for 14 days. Present at the counter.", all.drop(1), false, some(2), 14, 200, 1),
            Catalogue("C104", "Priority Booking Pass", "priority_booking", "Priority booking for one mall event or amenity.",
                "Valid for 60 days. Subject to availability.", all.drop(2), false, rewardStores.take(1), 60, 50, 1),
            Catalogue("C105", "RM15 Ride Credit", "life_style", "RM15 credit with our ride-hailing partner. Enter the code in the partner app.",
                "Valid for 30 days. Partner terms apply.", all, true, emptyList(), 30, 1000, 1),
            Catalogue("C106", "Spa Day Pass", "life_style", "A day pass at our wellness partner.",
                "Valid for 90 days. Booking required with the partner.", all.takeLast(1), true, emptyList(), 90, 20, 1),
        )
    }

    private fun now() = Instant.now()
    private fun hex(n: Int) = ByteArray(n).also { rnd.nextBytes(it) }.joinToString("") { "%02x".format(it) }
    private fun next(prefix: String) = "$prefix${++seq}"
    private fun hash(pw: String, salt: String = hex(8)) =
        salt + ":" + MessageDigest.getInstance("SHA-256").digest((salt + pw).toByteArray()).joinToString("") { "%02x".format(it) }
    private fun checkPassword(s: Shopper, pw: String?) = pw != null && hash(pw, s.passwordHash.substringBefore(':')) == s.passwordHash
    private fun image(id: String) = "http://$host/restapi/media/$id.png"

    // ---------------------------------------------------------------- routing

    override fun handle(r: Req): Res {
        host = r.host(port)
        val path = when {
            r.path.startsWith("/restapi/") -> r.path.removePrefix("/restapi/")
            r.path.startsWith("/v1/me/receipts/") -> r.path.removePrefix("/") // CRMGetReceiptAPI declares its path with a leading "/", so it arrives without the /restapi/ prefix
            else -> throw ApiError(404, "notFound", "No route for ${r.method} ${r.path}")
        }
        val segs = path.trimEnd('/').split('/')
        fun m(method: String, pattern: String): List<String>? {
            val ps = pattern.split('/')
            if (r.method != method || ps.size != segs.size) return null
            if (ps.indices.any { ps[it] != "*" && ps[it] != segs[it] }) return null
            return ps.indices.filter { ps[it] == "*" }.map { segs[it] }
        }
        m("GET", "media/*")?.let { (name) ->
            val seed = name.hashCode()
            return Res(200, "image/png", png(320, 180) { x, y -> if ((x / 20 + y / 20) % 2 == 0) seed and 0xFFFFFF else (seed ushr 8) or 0x404040 })
        }
        if (r.headers.getFirst("Api-Key").isNullOrBlank()) throw ApiError(403, "invalidApiKey", "The Api-Key header is missing")
        val body: Any = m("POST", "v1/oauth/mobile_verification/otps")?.let { requestOtp(r) }
            ?: m("POST", "v1/shoppers")?.let { register(r) }
            ?: m("POST", "v2/oauth/token")?.let { token(r) }
            ?: m("POST", "v1/oauth/password_reset/otps")?.let { resetOtp(r) }
            ?: m("PUT", "v1/oauth/passwords")?.let { resetPassword(r) }
            ?: m("GET", "stores/list")?.let { r.page(stores) { it.json() } }
            ?: m("GET", "v1/payments")?.let { r.page(payments) { obj("payment_id" to it.id, "name" to it.name, "category" to it.category, "issuer" to it.issuer) } }
            ?: m("GET", "v1/catalogues")?.let { r.page(catalogues) { it.json() } }
            ?: m("GET", "v1/catalogues/*/stores")?.let { (id) -> r.page(catalogue(id).stores) { it.json() } }
            ?: authed(r, ::m)
        return Res.json(j(body))
    }

    private fun authed(r: Req, m: (String, String) -> List<String>?): Any {
        val access = auth(r)
        val me = access.session.shopper
        return m("DELETE", "v1/oauth/token")?.let { revoke(access.session); obj("message" to "Logged out") }
            ?: m("DELETE", "v1/me/shopper_profile")?.let {
                if (me.deletionRequestedAt == null) me.deletionRequestedAt = now()
                obj("message" to "Your account deletion request has been submitted", "requested_at" to wire(me.deletionRequestedAt!!))
            }
            ?: m("GET", "v1/me/membership")?.let { membership(me) }
            ?: m("GET", "v1/me")?.let { profile(me) }
            ?: m("PUT", "v1/me")?.let { updateProfile(me, r) }
            ?: m("PUT", "v1/me/password")?.let { changePassword(access.session, r) }
            ?: m("GET", "v1/me/consents")?.let { consents(me) }
            ?: m("PUT", "v1/me/consents")?.let {
                fun flag(n: String) = when (r.s(n)) { "true" -> true; "false" -> false; else -> throw invalid(n, "$n must be true or false") }
                val (p, e, s) = Triple(flag("push_notification_consent"), flag("email_consent"), flag("sms_consent"))
                me.pushConsent = p; me.emailConsent = e; me.smsConsent = s
                consents(me)
            }
            ?: m("GET", "v1/me/notifications")?.let {
                val from = r.date("date_from")
                r.page(me.notes.filter { from == null || !it.at.isBefore(from) }.sortedByDescending { it.at }, false) { it.json() }
            }
            ?: m("GET", "v1/me/notifications/*")?.let { (id) ->
                val n = me.notes.find { it.id == id } ?: throw ApiError(404, "notificationNotFound", "Notification not found")
                if (n.readAt == null) n.readAt = now()
                n.json()
            }
            ?: m("POST", "v2/me/redemptions")?.let { redeem(me, r) }
            ?: m("GET", "v1/me/coupon_wallet/coupons")?.let {
                r.page(me.coupons.filter { it.usedAt == null && it.expiry > now() }.sortedByDescending { it.downloaded }) { it.json() }
            }
            ?: m("GET", "v1/me/coupon_wallet/coupons/*")?.let { (serial) ->
                val c = activeCoupon(me, serial)
                c.qr = "CPN:${c.serial}:${hex(8)}"; c.qrExpiry = minOf(now().plusSeconds(300), c.expiry)
                c.json()
            }
            ?: m("GET", "v1/me/coupon_wallet/coupon/*/stores")?.let { (serial) ->
                val c = me.coupons.find { it.serial == serial } ?: throw ApiError(404, "couponNotFound", "Coupon not found")
                r.page(c.cat.stores, false) { it.json() }
            }
            ?: m("POST", "v1/me/coupon_wallet/use_coupon")?.let { useCoupons(me, r, external = false) }
            ?: m("POST", "v1/me/coupon_wallet/use_external_coupon")?.let { useCoupons(me, r, external = true) }
            ?: m("GET", "v1/me/voucher_wallet")?.let {
                val active = me.vouchers.filter { it.status(now()) == "Active" }.sortedBy { it.expiry }
                obj("total_voucher_value" to active.sumOf { it.value }, "vouchers" to active.map { it.json() })
            }
            ?: m("GET", "v1/me/voucher_wallet/voucher/*/stores")?.let { (id) ->
                val v = me.vouchers.find { it.id == id || it.recordId == id } ?: throw ApiError(404, "voucherNotFound", "Voucher not found")
                r.page(v.stores, false) { it.json() }
            }
            ?: m("POST", "v1/me/voucher_wallet/use_evoucher")?.let { useVouchers(me, r) }
            ?: m("GET", "v1/me/coupon_wallet/transactions")?.let { r.page(me.couponTxns.sortedByDescending { it.at }) { it.couponJson() } }
            ?: m("GET", "v1/me/voucher_wallet/transactions")?.let { r.page(me.voucherTxns.sortedByDescending { it.at }) { it.voucherJson() } }
            ?: m("GET", "v1/me/receipts")?.let {
                val from = r.date("submission_date_from")
                r.page(me.receipts.filter { from == null || !it.chain().last().at.isBefore(from) }.sortedByDescending { it.chain().last().at }) { it.json() }
            }
            ?: m("GET", "v1/me/receipts/*")?.let { (id) ->
                me.receipts.flatMap { it.chain() }.find { it.id == id }?.json() ?: throw ApiError(404, "receiptNotFound", "Receipt not found")
            }
            ?: m("POST", "v1/me/receipts")?.let { submitReceipt(me, r) }
            ?: throw ApiError(404, "notFound", "No route for ${r.method} ${r.path}")
    }

    private fun <T> Req.page(items: List<T>, paged: Boolean = true, f: (T) -> JsonElement): JsonObject {
        val per = (q("per_page")?.toIntOrNull() ?: 15).coerceIn(1, 1000)
        val page = (q("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val data = items.drop((page - 1) * per).take(per).map(f)
        return if (!paged) obj("data" to data)
        else obj("data" to data, "current_page" to page, "per_page" to per, "total" to items.size, "last_page" to maxOf(1, (items.size + per - 1) / per))
    }

    private fun Req.date(name: String): Instant? = q(name)?.ifEmpty { null }?.let {
        try { LocalDate.parse(it).atStartOfDay(ZoneId.systemDefault()).toInstant() } catch (e: Exception) { throw invalid(name, "$name must be yyyy-MM-dd") }
    }

    // ---------------------------------------------------------------- accounts and tokens

    private fun phone(prefix: String?, mobile: String?): String {
        if (prefix == null || !prefix.matches(Regex("\\d{1,3}"))) throw invalid("mobile_country_prefix", "Invalid country prefix")
        if (mobile == null || !mobile.matches(Regex("[1-9]\\d{6,11}"))) throw invalid("mobile", "Invalid mobile number")
        return prefix + mobile
    }

    /** Mobile numbers as staff type them: +60123456789, 60123456789, 0123456789 or 123456789. */
    private fun normalise(s: String): String {
        val d = s.filter { it.isDigit() }
        return when { d.startsWith("0") -> "60" + d.drop(1); d.startsWith("60") && d.length >= 10 -> d; else -> "60$d" }
    }
    private fun byPhone(digits: String) = shoppers.find { !it.deleted && (it.phone == digits || it.phone == normalise(digits)) }
    private fun shopper(arg: String) = byPhone(arg.filter { it.isDigit() }) ?: throw IllegalArgumentException("no shopper with mobile $arg")

    private fun newOtp(key: String): Otp = Otp("%06d".format(rnd.nextInt(1_000_000)), now().plus(Duration.ofMinutes(5))).also { lastOtp[key] = it.code }

    private fun requestOtp(r: Req): JsonObject {
        val phone = phone(r.s("mobile_country_prefix"), r.s("mobile"))
        if (byPhone(phone) != null) throw ApiError(409, "shopperExist", "This mobile number is already registered", listOf("mobile" to "This mobile number is already registered"))
        regOtps[phone] = newOtp(phone)
        return obj("message" to "A 6-digit verification code has been sent to +$phone")
    }

    private fun checkOtp(otp: Otp?, given: String?, drop: () -> Unit, expired: String, wrong: ApiError) {
        if (otp == null || otp.expires < now()) { drop(); throw ApiError(400, expired, "The OTP has expired; please request a new one") }
        if (otp.code != given) { if (++otp.attempts >= 5) drop(); throw wrong }
        drop()
    }

    private fun Req.validated(name: String, rx: String, msg: String) = s(name)?.trim()?.takeIf { it.matches(Regex(rx)) } ?: throw invalid(name, msg)
    private fun gender(g: String?): String = when (val v = g.orEmpty().lowercase()) {
        "male", "female", "unspecified" -> v; "prefer not to say" -> "unspecified"; else -> throw invalid("gender", "Gender must be male, female or unspecified")
    }
    private fun dob(v: String?): String? = v?.ifEmpty { null }?.let {
        val local = it.take(19)
        try { java.time.LocalDateTime.parse(local) } catch (e: Exception) { throw invalid("date_of_birth", "date_of_birth must be yyyy-MM-dd'T'HH:mm:ssZ") }
        if (LocalDate.parse(local.take(10)).isAfter(LocalDate.now())) throw invalid("date_of_birth", "date_of_birth is in the future")
        local
    }
    private val emailRx = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+"

    private fun register(r: Req): JsonObject {
        val phone = phone(r.s("mobile_country_prefix"), r.s("mobile"))
        val given = r.validated("given_name", ".*\\S.*", "Given name is required")
        val family = r.validated("family_name", ".*\\S.*", "Family name is required")
        val email = r.validated("email", emailRx, "Invalid email address").lowercase()
        val password = r.s("password")?.takeIf { it.length >= 8 } ?: throw invalid("password", "Password must have at least 8 characters")
        val gender = gender(r.s("gender"))
        val dob = dob(r.s("date_of_birth"))
        val taken = listOfNotNull(
            if (byPhone(phone) != null) "mobile" to "This mobile number is already registered" else null,
            if (shoppers.any { !it.deleted && it.email == email }) "email" to "This email is already registered" else null,
        )
        if (taken.isNotEmpty()) throw ApiError(409, "shopperExist", "The shopper already exists", taken)
        checkOtp(regOtps[phone], r.s("mobile_verification_otp"), { regOtps.remove(phone) }, "mobileOtpExpired",
            ApiError(400, "mobileOtpNotMatched", "The OTP does not match"))
        val s = Shopper(++seq, r.s("mobile_country_prefix")!!, r.s("mobile")!!, email, hash(password), now()).apply {
            this.given = given; this.family = family; this.gender = gender; this.dob = dob
            postal = r.s("postal_code").orEmpty(); deviceToken = r.s("device_token").orEmpty()
        }
        shoppers += s
        notify(s, "Welcome, $given!", "Your ${tiers[0].name} membership is active. Submit receipts to earn your way to the next tier.", "inbox", null)
        issueVoucher(s, 10, 90, "Welcome voucher")
        val (access, refresh) = issue(Session(s))
        return obj("access_token" to access, "refresh_token" to refresh, "shopper_id" to s.id.toString())
    }

    private fun issue(session: Session): Pair<String, String> {
        val now = now()
        accessTokens[session.access]?.let { it.expires = minOf(it.expires, now.plusSeconds(60)) } // grace for calls in flight
        val access = "at_" + hex(24)
        val refresh = "rt_" + hex(24)
        session.access = access
        accessTokens[access] = Access(session, now.plus(accessTtl))
        refreshTokens[refresh] = Refresh(session, now.plus(Duration.ofDays(30)))
        return access to refresh
    }

    private fun token(r: Req): JsonObject {
        val (s, pair) = when (r.s("grant_type")) {
            "password" -> {
                val s = byPhone(r.s("username").orEmpty().filter { it.isDigit() })?.takeIf { checkPassword(it, r.s("password")) }
                    ?: throw ApiError(400, "wrongUsernameOrPassword", "The mobile number or password is incorrect")
                s to issue(Session(s))
            }
            "refresh_token" -> {
                val expired = invalid("refresh_token", "Your session has expired. Please log in again.")
                val rt = refreshTokens[r.s("refresh_token")] ?: throw expired
                val replaced = rt.replacedAt
                if (rt.session.revoked || rt.session.shopper.deleted || rt.expires < now()) throw expired
                if (replaced != null && replaced.plusSeconds(30) < now()) { revoke(rt.session); throw expired } // reuse long after rotation
                rt.session.shopper to (rt.successor ?: issue(rt.session).also { rt.replacedAt = now(); rt.successor = it })
            }
            else -> throw invalid("grant_type", "grant_type must be password or refresh_token")
        }
        r.s("device_token")?.let { s.deviceToken = it }
        return obj("access_token" to pair.first, "refresh_token" to pair.second, "shopper_id" to s.id)
    }

    private fun auth(r: Req): Access {
        val a = r.headers.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()?.let { accessTokens[it] }
            ?: throw ApiError(401, "unauthorized", "A valid access token is required")
        if (a.session.revoked || a.session.shopper.deleted) throw ApiError(401, "unauthorized", "The session has ended")
        if (a.expires < now()) throw ApiError(401, "tokenExpired", "The access token has expired")
        return a
    }

    private fun revoke(session: Session) {
        session.revoked = true
        accessTokens.values.removeIf { it.session === session }
        refreshTokens.values.removeIf { it.session === session }
    }
    private fun revokeAll(s: Shopper, except: Session? = null) =
        (accessTokens.values.map { it.session } + refreshTokens.values.map { it.session }).filter { it.shopper === s && it !== except }.toSet().forEach(::revoke)

    private fun resetOtp(r: Req): JsonObject {
        val account = r.s("account").orEmpty()
        val s = (if ('@' in account) shoppers.find { !it.deleted && it.email == account.lowercase() } else byPhone(account.filter { it.isDigit() }))
            ?: throw ApiError(422, "accountNotFound", "No account was found for $account")
        resetOtps[s.id] = newOtp(s.phone)
        // The reset code is not delivered and the reply's "otp" field is always empty. The code
        // can be read only through operate("otp", ...) with the shopper's mobile number.
        return obj("account" to s.email, "otp" to "", "message" to "A 6-digit code has been sent to +${s.phone}")
    }

    private fun resetPassword(r: Req): JsonObject {
        val account = r.s("account").orEmpty()
        val s = shoppers.find { !it.deleted && (it.email == account.lowercase() || it.phone == account.filter { c -> c.isDigit() }) }
            ?: throw invalid("account", "No account was found for $account")
        val password = r.s("password")?.takeIf { it.length >= 8 } ?: throw invalid("password", "Password must have at least 8 characters")
        checkOtp(resetOtps[s.id], r.s("otp"), { resetOtps.remove(s.id) }, "otpExpired", invalid("otp", "The OTP entered is incorrect"))
        s.passwordHash = hash(password)
        revokeAll(s)
        return obj("message" to "Your password has been reset")
    }

    private fun changePassword(session: Session, r: Req): JsonObject {
        val me = session.shopper
        if (!checkPassword(me, r.s("current_password"))) throw invalid("current_password", "The current password is incorrect")
        val pw = r.s("new_password")?.takeIf { it.length >= 8 } ?: throw invalid("new_password", "The new password must have at least 8 characters")
        if (checkPassword(me, pw)) throw invalid("new_password", "The new password must differ from the current one")
        me.passwordHash = hash(pw)
        revokeAll(me, except = session)
        return profile(me)
    }

    private fun profile(s: Shopper) = obj(
        "given_name" to s.given, "family_name" to s.family, "mobile_country_prefix" to s.prefix, "mobile" to s.mobile, "email" to s.email,
        "gender" to s.gender, "date_of_birth" to s.dob, "address" to s.address, "city" to s.city, "postal_code" to s.postal,
        "state" to s.state, "country" to s.country,
    )

    private fun updateProfile(me: Shopper, r: Req): JsonObject {
        val given = r.validated("given_name", ".*\\S.*", "Given name is required")
        val family = r.s("family_name").orEmpty().trim()
        val email = r.validated("email", emailRx, "Invalid email address").lowercase()
        if (shoppers.any { it !== me && !it.deleted && it.email == email })
            throw ApiError(409, "shopperExist", "This email is already registered", listOf("email" to "This email is already registered"))
        val gender = gender(r.s("gender"))
        val dob = dob(r.s("date_of_birth"))
        me.given = given; me.family = family; me.email = email; me.gender = gender; me.dob = dob ?: me.dob
        me.postal = r.s("postal_code").orEmpty(); me.address = r.s("address").orEmpty(); me.city = r.s("city").orEmpty()
        me.state = r.s("state").orEmpty(); me.country = r.s("country").orEmpty()
        return profile(me)
    }

    private fun consents(s: Shopper) = obj("email_consent" to s.emailConsent, "sms_consent" to s.smsConsent, "push_notification_consent" to s.pushConsent)

    private fun membership(s: Shopper): JsonObject {
        val start = s.tierStart.atZone(ZoneId.systemDefault())
        return obj(
            "membership_program_name" to tiers[s.tier].name, "membership_accumulated_spend" to s.spend, "membership_spend_target" to tiers[s.tier].target,
            "membership_start_date" to wire(start.toInstant()), "membership_expiry_date" to wire(start.plusYears(1).toInstant()),
            "membership_grace_expiry_date" to wire(start.plusYears(1).plusMonths(3).toInstant()),
        )
    }

    /** Member behind an access token, or null when it is unknown, expired or revoked. */
    @Synchronized fun memberForToken(token: String): CrmMember? {
        val a = accessTokens[token]?.takeIf { !it.session.revoked && it.expires > now() && !it.session.shopper.deleted } ?: return null
        val s = a.session.shopper
        return CrmMember(s.id.toString(), tiers[s.tier].name, "+${s.phone}", "${s.given} ${s.family}".trim(), s.email)
    }

    // ---------------------------------------------------------------- notifications, stores, catalogues

    private fun notify(s: Shopper, title: String, message: String, type: String, category: String?) {
        s.notes += Note(next("N"), title, message, type, category, now())
    }

    private fun Note.json() = obj(
        "id" to id, "title" to title, "preview" to if (message.length <= 100) message else message.take(97) + "…", "message" to message, "notification_date" to wire(at),
        "read_at" to readAt?.let(::wire), "type" to type, "external_reference_category" to category,
    )

    private fun Store.json() = obj(
        "store_id" to id, "name" to name, "level" to level, "unit_no" to unit, "status" to true, "in_rewards_program" to inRewards, "external_ref_id" to ref,
    )

    private fun catalogue(id: String) = catalogues.find { it.id == id } ?: throw ApiError(404, "catalogueNotFound", "Catalogue not found")

    private fun Catalogue.json() = obj(
        "catalogue_id" to id, "catalogue_name" to name, "category" to category, "image_url" to image(id), "catalogue_description" to description,
        "terms_and_conditions" to terms, "membership_programs" to programs, "stock" to stock, "reward_type" to if (external) "external" else "internal",
    )

    // ---------------------------------------------------------------- coupons and vouchers

    private fun redeem(me: Shopper, r: Req): JsonObject {
        val cat = catalogue(r.s("catalogue_id") ?: throw invalid("catalogue_id", "catalogue_id is required"))
        val qty = r.s("qty")?.toIntOrNull()?.takeIf { it in 1..5 } ?: throw invalid("qty", "qty must be between 1 and 5")
        if (tiers[me.tier].name !in cat.programs)
            throw ApiError(403, "membershipNotEligible", "${cat.name} is only for ${cat.programs.joinToString()} members")
        if (cat.stock < qty) throw ApiError(409, "catalogueOutOfStock", "${cat.name} is fully redeemed")
        if (me.coupons.count { it.cat === cat } + qty > cat.perMember)
            throw ApiError(409, "redemptionLimitReached", "You can redeem ${cat.name} at most ${cat.perMember} time(s)")
        val rid = next("RD")
        repeat(qty) {
            val c = Coupon(next("CP"), cat, now(), now().plus(Duration.ofDays(cat.validDays)), if (cat.external) hex(5).uppercase() else null)
            me.coupons += c
            me.couponTxns += Txn(next("CT"), now(), "Redeemed", "Redeemed from the rewards catalogue ($rid)", coupon = c)
        }
        cat.stock -= qty
        notify(me, "Reward redeemed", "${cat.name} is now in your rewards wallet.", "rewards", "wallet")
        return obj("redemption_id" to rid, "catalogue_name" to cat.name, "catalogue_description" to cat.description)
    }

    private fun Coupon.json() = obj(
        "coupon_serial_no" to serial, "name" to cat.name, "coupon_qr" to qr, "coupon_qr_expiry_datetime" to qrExpiry?.let(::wire),
        "coupon_download_datetime" to wire(downloaded), "coupon_start_datetime" to wire(downloaded), "coupon_expiry_datetime" to wire(expiry),
        "terms_and_conditions" to cat.terms, "images" to listOf(mapOf("url" to image(cat.id))),
        "coupon_type" to if (cat.external) "external" else "internal", "external_ref_id" to code,
    )

    private fun activeCoupon(me: Shopper, serial: String): Coupon {
        val c = me.coupons.find { it.serial == serial } ?: throw ApiError(404, "couponNotFound", "Coupon not found")
        if (c.usedAt != null) throw ApiError(409, "couponUsed", "This coupon has already been used")
        if (c.expiry < now()) throw ApiError(409, "couponExpired", "This coupon has expired")
        return c
    }

    private fun storeByQr(r: Req) = r.s("store_qr")?.trim()?.let { qr -> stores.find { it.qr == qr } }
        ?: throw invalid("store_qr", "This QR code does not belong to a participating store")

    private fun Req.serials(list: String, key: String) = (json[list] as? JsonArray).orEmpty()
        .mapNotNull { ((it as? JsonObject)?.get(key) as? JsonPrimitive)?.content }
        .ifEmpty { throw invalid(list, "$list must name at least one $key") }

    private fun useCoupons(me: Shopper, r: Req, external: Boolean): JsonObject {
        val store = if (external) null else storeByQr(r)
        val coupons = r.serials("coupons", "coupon_serial_no").map { activeCoupon(me, it) }
        for (c in coupons) {
            if (c.cat.external != external)
                throw ApiError(400, "couponTypeMismatch", if (external) "${c.cat.name} is not an external reward" else "${c.cat.name} is used with its redemption code")
            if (store != null && c.cat.stores.none { it === store })
                throw invalid("store_qr", "${c.cat.name} cannot be used at ${store.name}")
        }
        val usage = next("U")
        for (c in coupons) {
            c.usedAt = now()
            me.couponTxns += Txn(next("CT"), now(), "Used", store?.let { "Used at ${it.name} ($usage)" } ?: "Redemption code revealed ($usage)", coupon = c)
        }
        return obj("usage_transaction_no" to usage, "coupons" to coupons.map {
            mapOf("coupon_serial_no" to it.serial, "name" to it.cat.name, "description" to it.cat.description, "terms_and_conditions" to it.cat.terms)
        })
    }

    private fun issueVoucher(s: Shopper, value: Int, days: Long, reason: String): Voucher {
        val v = Voucher(next("V"), next("VR"), "EV" + "%08d".format(rnd.nextInt(100_000_000)), value, now().plus(Duration.ofDays(days)), rewardStores)
        s.vouchers += v
        s.voucherTxns += Txn(next("VT"), now(), "Issued", reason, voucher = v)
        notify(s, "You received an RM $value voucher", "$reason: an RM $value e-voucher is in your rewards wallet.", "rewards", "wallet")
        return v
    }

    private fun Voucher.json() = obj(
        "voucher_id" to id, "voucher_record_id" to recordId, "voucher_no" to no, "voucher_value" to value, "voucher_status" to status(now()),
        "voucher_expiry_date" to wire(expiry), "terms" to "Valid until the expiry date at participating stores. Not exchangeable for cash.",
    )

    private fun useVouchers(me: Shopper, r: Req): JsonObject {
        val store = storeByQr(r)
        val vouchers = r.serials("vouchers", "voucher_record_id").map { id ->
            val v = me.vouchers.find { it.recordId == id || it.id == id } ?: throw ApiError(404, "voucherNotFound", "Voucher not found")
            if (v.status(now()) != "Active") throw ApiError(409, "voucherNotActive", "Voucher ${v.no} is ${v.status(now()).lowercase()}")
            if (v.stores.none { it === store }) throw invalid("store_qr", "Voucher ${v.no} cannot be used at ${store.name}")
            v
        }.distinct()
        val usage = next("VU")
        vouchers.forEach { it.usedAt = now(); me.voucherTxns += Txn(next("VT"), now(), "Used", "Used at ${store.name} ($usage)", voucher = it) }
        return obj("usage_transaction_id" to usage, "wallet_vouchers" to vouchers.map { mapOf("voucher_no" to it.no, "voucher_value" to it.value) },
            "store_name" to store.name, "store_unit" to store.unit.orEmpty())
    }

    private fun Txn.couponJson() = obj(
        "transaction_id" to id, "transaction_date" to wire(at), "transaction_type" to type, "coupon_serial_no" to coupon!!.serial,
        "coupon_type" to if (coupon.cat.external) "external" else "internal", "external_ref_id" to coupon.code.orEmpty(), "name" to coupon.cat.name,
        "reason" to reason,
    )

    private fun Txn.voucherJson() = obj(
        "transaction_id" to id, "transaction_date" to wire(at), "transaction_type" to type, "voucher_id" to voucher!!.id,
        "voucher_no" to voucher.no, "voucher_value" to voucher.value, "reason" to reason,
    )

    // ---------------------------------------------------------------- receipts

    private fun Receipt.json(): JsonObject = obj(
        "receipt_submission_id" to id, "submission_status" to status, "status_description" to description, "submission_date" to wire(at),
        "store_name" to store?.name.orEmpty(), "receipt_no" to receiptNo, "receipt_date" to receiptDate, "receipt_value" to value,
        "receipt_image_url" to imageUrl, "remarks" to remarks, "allow_resubmission" to allowResubmission, "resubmission" to resubmission?.json(),
        "payment" to payment?.name.orEmpty(),
    )

    private fun submitReceipt(me: Shopper, r: Req): JsonObject {
        val url = r.s("receipt_image_url")?.trim()?.ifEmpty { null } ?: throw invalid("receipt_image_url", "A receipt image is required")
        val fromOcr = ocr?.hasImage(url) ?: url.matches(Regex("https?://[^/]+/abbyy/images/i[0-9a-z]+\\.(jpg|png)"))
        if (!fromOcr) throw invalid("receipt_image_url", "The receipt image was not uploaded through the receipt scanner")
        if (shoppers.any { s -> s.receipts.any { root -> root.chain().any { it.imageUrl == url } } })
            throw ApiError(409, "duplicateReceipt", "This receipt image has already been submitted")
        val store = r.s("store_id")?.ifEmpty { null }?.let { id -> stores.find { it.id == id } ?: throw invalid("store_id", "Unknown store") }
        val payment = r.s("payment_id")?.ifEmpty { null }?.let { id -> payments.find { it.id == id } ?: throw invalid("payment_id", "Unknown payment type") }
        // The app re-sends its last original id on later plain submissions, so an id that cannot be resubmitted starts a new receipt.
        val parent = r.s("original_receipt_submission_id")?.ifEmpty { null }?.let { id ->
            me.receipts.find { root -> root.chain().any { it.id == id } }?.chain()?.last()?.takeIf { it.allowResubmission }
        }
        val rec = Receipt(next("R"), now(), url, store, payment)
        if (parent == null) me.receipts += rec else { parent.resubmission = rec; parent.allowResubmission = false }
        return obj("submission_status" to rec.status, "submission_date" to wire(rec.at), "receipt_image_url" to url, "receipt_submission_id" to rec.id)
    }

    private fun receipt(id: String): Pair<Shopper, Receipt> = shoppers.firstNotNullOfOrNull { s ->
        s.receipts.flatMap { it.chain() }.find { it.id == id }?.let { s to it }
    } ?: throw IllegalArgumentException("no receipt $id")

    // ---------------------------------------------------------------- staff side

    /**
     * Staff actions. Commands: otp <mobile>; pending-receipts; approve <receiptId> <value> [remarks] [receiptNo] [yyyy-MM-dd];
     * decline <receiptId> <remarks> [resubmit yes|no]; issue-voucher <mobile> <value> [days]; notify <mobile> <type> <title> <message> [category];
     * store-qr <storeId|poiId>; stores; shopper <mobile>; delete-account <mobile>; expire-tokens <mobile>; revoke-sessions <mobile>; token-ttl <seconds>;
     * rename <mobile> <given> [family]; device-token <mobile> (the push token its last login or registration sent).
     */
    @Synchronized fun operate(command: String, args: List<String>): String {
        fun arg(i: Int) = args.getOrNull(i) ?: throw IllegalArgumentException("$command: missing argument ${i + 1}")
        return when (command) {
            "otp" -> lastOtp[normalise(arg(0))] ?: throw IllegalArgumentException("no OTP was sent to ${arg(0)}")
            "pending-receipts" -> shoppers.flatMap { s -> s.receipts.flatMap { it.chain() }.filter { it.status == "Pending" }.map { "${it.id} +${s.phone} ${it.imageUrl}" } }
                .joinToString("\n").ifEmpty { "no pending receipts" }
            "approve" -> {
                val (s, rec) = receipt(arg(0))
                require(rec.status == "Pending") { "receipt ${rec.id} is ${rec.status}" }
                val value = arg(1).toBigDecimal().setScale(2, RoundingMode.HALF_UP)
                require(value > BigDecimal.ZERO) { "value must be positive" }
                rec.status = "Approved"; rec.description = "Your receipt has been approved"; rec.value = value.toPlainString()
                rec.remarks = args.getOrNull(2); rec.receiptNo = args.getOrNull(3) ?: "RN-${rec.id}"
                rec.receiptDate = args.getOrNull(4) ?: LocalDate.ofInstant(rec.at, ZoneId.systemDefault()).toString()
                s.spend += value
                val before = s.tier
                while (s.tier < tiers.size - 1 && s.spend >= BigDecimal(tiers[s.tier].target)) { s.tier++; s.tierStart = now() }
                notify(s, "Receipt approved", "Your receipt of RM${rec.value} has been approved and added to your spend.", "submit-receipt", null)
                if (s.tier != before) notify(s, "Welcome to ${tiers[s.tier].name}", "Your spend has lifted you to ${tiers[s.tier].name}.", "rewards", null)
                "approved ${rec.id}: RM${rec.value}, +${s.phone} spend RM${s.spend} tier ${tiers[s.tier].name}"
            }
            "decline" -> {
                val (s, rec) = receipt(arg(0))
                require(rec.status == "Pending") { "receipt ${rec.id} is ${rec.status}" }
                rec.status = "Declined"; rec.description = "Your receipt has been declined"; rec.remarks = arg(1)
                rec.allowResubmission = args.getOrNull(2) != "no"
                notify(s, "Receipt declined", "Your receipt was declined: ${arg(1)}", "submit-receipt", null)
                "declined ${rec.id}" + if (rec.allowResubmission) " (resubmission allowed)" else ""
            }
            "issue-voucher" -> {
                val s = shopper(arg(0))
                val v = issueVoucher(s, arg(1).toInt().also { require(it > 0) }, args.getOrNull(2)?.toLong() ?: 30, "Issued by the concierge")
                "issued voucher ${v.id} (${v.no}) RM${v.value} to +${s.phone}"
            }
            "notify" -> shopper(arg(0)).let { notify(it, arg(2), arg(3), arg(1), args.getOrNull(4)); "notified +${it.phone}: ${arg(2)}" }
            "store-qr" -> stores.find { it.id == arg(0) || it.ref == arg(0) }?.qr ?: throw IllegalArgumentException("no store ${arg(0)}")
            "stores" -> stores.joinToString("\n") { "${it.id} ${it.ref ?: "-"} ${it.name} rewards=${it.inRewards} qr=${it.qr}" }
            "shopper" -> shopper(arg(0)).let {
                "${it.id} +${it.phone} ${it.given} ${it.family} <${it.email}> ${tiers[it.tier].name} spend RM${it.spend} coupons ${it.coupons.size} " +
                    "vouchers ${it.vouchers.size} receipts ${it.receipts.size}" + (it.deletionRequestedAt?.let { t -> " deletion requested $t" } ?: "")
            }
            "delete-account" -> shopper(arg(0)).let {
                require(it.deletionRequestedAt != null) { "+${it.phone} has not asked for deletion" }
                it.deleted = true; revokeAll(it); "deleted shopper ${it.id}"
            }
            "expire-tokens" -> shopper(arg(0)).let { s ->
                val mine = accessTokens.values.filter { it.session.shopper === s }
                mine.forEach { it.expires = now().minusSeconds(1) }; "expired ${mine.size} access token(s)"
            }
            "revoke-sessions" -> shopper(arg(0)).let { revokeAll(it); "revoked all sessions of +${it.phone}" }
            "rename" -> shopper(arg(0)).let { it.given = arg(1); args.getOrNull(2)?.let { f -> it.family = f }; "+${it.phone} is now ${it.given} ${it.family}" }
            "device-token" -> shopper(arg(0)).deviceToken
            "token-ttl" -> { accessTtl = Duration.ofSeconds(arg(0).toLong()); "access tokens now live ${accessTtl.seconds}s" }
            else -> throw IllegalArgumentException("unknown CRM command: $command")
        }
    }
}
