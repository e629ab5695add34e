/*
 * Places map objects by turning each latitude and longitude into a dp offset from the player, who
 * is always drawn at the centre, and turns taps back into coordinates by the inverse sums.
 * MapLabScreen keeps all screen state in remembered MutableState holders. Helpers such as
 * attackMonster, saveSign and removeSign receive those holders and write their results into them.
 * Each new location fix restarts an effect whose network work runs on the IO dispatcher before the
 * loaded lists are assigned back on the main thread. The bottom panel changes with mode: a
 * selected monster adds attack controls, and sign placement adds a message field and Save and
 * Cancel buttons.
 */
package com.torlaza.brandish.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.torlaza.brandish.R
import com.torlaza.brandish.data.monsters.MonsterCatalog
import com.torlaza.brandish.map.objects.MapMonster
import com.torlaza.brandish.map.objects.MapPlayer
import com.torlaza.brandish.map.objects.MapSign
import com.torlaza.brandish.network.CombatRewards
import com.torlaza.brandish.player.LocalPlayer
import com.torlaza.brandish.player.Session
import com.torlaza.brandish.ui.theme.DWColors
import com.torlaza.brandish.ui.theme.SignPopup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.maplibre.spatialk.geojson.Position
import kotlin.math.cos

/** Map scale: one degree of latitude is this many dp, so 0.001 degrees (about 110 m) is 100 dp. */
private const val DP_PER_DEGREE = 100_000.0

/** Degrees of longitude shrink with the cosine of the latitude. */
private fun dpPerLongitudeDegree(latitude: Double) = DP_PER_DEGREE * cos(Math.toRadians(latitude))

/** A point's offset from the player in dp: east is right, north is up. */
private fun offsetFrom(here: Position, latitude: Double, longitude: Double): Pair<Dp, Dp> =
    ((longitude - here.longitude) * dpPerLongitudeDegree(here.latitude)).dp to
        ((here.latitude - latitude) * DP_PER_DEGREE).dp

/**
 * The map, with no tiles: the device's position (LocationManager) is sent to the server and starts
 * the ecosystem and the monster spawn around it; monsters, signs and other players are drawn at
 * their offset from the player. Tapping a monster selects it for attacks; a sign is placed by
 * tapping the map and opened in SignPopup, where its owner may delete it.
 */
@Composable
fun MapLabScreen(onBackClick: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The catalog and the user key are read once and reused across recompositions.
    val catalog = remember { MonsterCatalog.load(context) }
    val userKey = remember { LocalPlayer.getUserKey(context) }

    // Starts from the current grant; the launcher result below updates it, and the location effect
    // is keyed on it.
    var hasPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    // The launcher delivers true when the user grants fine location. That restarts the
    // DisposableEffect below, which then starts listening.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        hasPermission = it
    }
    // Null until the first fix arrives; while null, only the waiting text is drawn and no network
    // reload runs.
    var position by remember { mutableStateOf<Position?>(null) }

    // These are kept as MutableState objects, not delegated with by, because the helpers are given
    // the holders themselves and set their value.
    val monsters = remember { mutableStateOf<List<MapMonster>>(emptyList()) }
    val selectedMonster = remember { mutableStateOf<MapMonster?>(null) }
    val battleStatus = remember { mutableStateOf<String?>(null) }
    val battleRewards = remember { mutableStateOf<CombatRewards?>(null) }
    val signs = remember { mutableStateOf<List<MapSign>>(emptyList()) }
    val selectedSign = remember { mutableStateOf<MapSign?>(null) }
    val isPlacingSign = remember { mutableStateOf(false) }
    val isSavingSign = remember { mutableStateOf(false) }
    // Pending latitude and longitude are set together by a tap and cleared together; both must be
    // non-null for the preview sign and for Save.
    val pendingSignLatitude = remember { mutableStateOf<Double?>(null) }
    val pendingSignLongitude = remember { mutableStateOf<Double?>(null) }
    val placementStatus = remember { mutableStateOf<String?>(null) }
    val selectedMessage = remember { mutableStateOf<String?>(null) }
    val players = remember { mutableStateOf<List<MapPlayer>>(emptyList()) }

    // Runs once per entry. It asks for permission if missing and loads signs straight away,
    // without waiting for a location; refreshSigns is also handed placementStatus to write into.
    LaunchedEffect(Unit) {
        if (!hasPermission) permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        refreshSigns(placementStatus, signs)
    }

    // Keyed on hasPermission, so a later grant disposes this run and starts a new one that
    // registers for updates. onDispose calls removeUpdates even when no listener was registered.
    DisposableEffect(hasPermission) {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Position takes longitude first and latitude second, in GeoJSON order, so the arguments
        // are deliberately swapped relative to the names.
        val listener = LocationListener { position = Position(it.longitude, it.latitude) }
        if (hasPermission) {
            // Feeds the last known fix through the same listener, so the map can appear before the
            // first fresh update.
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let(listener::onLocationChanged)
            // Updates come at most every 5,000 ms and only after moving 10 m, and they are
            // delivered on the main looper, so position is written on the main thread.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5_000L, 10f, listener, Looper.getMainLooper())
        }
        onDispose { locationManager.removeUpdates(listener) }
    }

    // Every new position goes to the server, tops up the monsters around it, and reloads the map.
    LaunchedEffect(position) {
        // A new position cancels the previous run of this effect, so the lists from a stale
        // position are not assigned.
        val here = position ?: return@LaunchedEffect
        val (loadedMonsters, loadedPlayers, loadedSigns) = withContext(Dispatchers.IO) {
            // The location is reported only when a session token exists, but spawning and fetching
            // still run without one.
            Session.sessionToken?.let { sendLocationUpdate(it, here) }
            // The spawn call returns before the three fetches start, so the fetches run after it
            // for the same position.
            ensureEcosystemAndSpawn(here)
            Triple(fetchMonsters(), fetchPlayers(), fetchSigns())
        }
        // These assignments run back on the effect's main-thread context after withContext
        // returns.
        monsters.value = loadedMonsters
        players.value = loadedPlayers
        signs.value = loadedSigns
    }

    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF2E4A2E))) {
        val here = position
        if (here == null) {
            Text("Waiting for your location...", color = Color.White, modifier = Modifier.align(Alignment.Center))
        } else {
            // pointerInput is keyed on here, so the tap detector restarts with the current
            // position rather than the one it first captured.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(here) {
                        // Taps on the open map do nothing unless sign placement is on; each tap
                        // replaces the previous pending point.
                        detectTapGestures { tap ->
                            if (isPlacingSign.value) {
                                // Tap coordinates are in px relative to this Box. Subtracting half
                                // the size measures from the centre, where the player is drawn,
                                // and dividing by density gives dp.
                                val east = (tap.x - size.width / 2f) / density
                                val south = (tap.y - size.height / 2f) / density
                                // This is the inverse of offsetFrom. At latitude 60 the cosine is
                                // 0.5, so one degree of longitude is 50,000 dp: a tap 50 dp right
                                // of centre adds 0.001 to longitude, and one 100 dp below centre
                                // subtracts 0.001 from latitude.
                                pendingSignLatitude.value = here.latitude - south / DP_PER_DEGREE
                                pendingSignLongitude.value = here.longitude + east / dpPerLongitudeDegree(here.latitude)
                                // Clears the placement prompt once a point has been chosen.
                                placementStatus.value = null
                            }
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                // Players are plain dots: the others in blue, this player in gold at the centre.
                Canvas(modifier = Modifier.fillMaxSize()) {
                    players.value.forEach { player ->
                        val (x, y) = offsetFrom(here, player.latitude, player.longitude)
                        // offsetFrom gives dp; these are converted to px and added to the canvas
                        // centre, which is the player's spot.
                        drawCircle(DWColors.selectedBlue, 8.dp.toPx(), center.copy(center.x + x.toPx(), center.y + y.toPx()))
                    }
                    // With no centre argument, drawCircle uses the canvas centre, matching the
                    // origin of every offset.
                    drawCircle(DWColors.gold, 10.dp.toPx())
                }
                monsters.value.forEach { monster ->
                    val spriteKey = catalog.get(monster.monsterType)?.spriteKey ?: monster.monsterType
                    // getIdentifier looks the drawable up by name and returns 0 when none exists;
                    // such monsters are neither drawn nor tappable.
                    val spriteId = context.resources.getIdentifier(spriteKey, "drawable", context.packageName)
                    // A monster 0.0005 degrees north of the player gets y = −50 dp, so it is drawn
                    // above the centre.
                    val (x, y) = offsetFrom(here, monster.latitude, monster.longitude)
                    if (spriteId != 0) {
                        Image(
                            painter = painterResource(spriteId),
                            contentDescription = monster.monsterType,
                            modifier = Modifier.offset(x, y).size(48.dp).clickable {
                                // Choosing a monster clears the previous fight's status and
                                // rewards, so old results are not shown for the new target.
                                selectedMonster.value = monster
                                battleStatus.value = null
                                battleRewards.value = null
                            }
                        )
                    }
                }
                signs.value.forEach { sign ->
                    val (x, y) = offsetFrom(here, sign.latitude, sign.longitude)
                    Image(
                        painter = painterResource(R.drawable.sign),
                        contentDescription = "Sign",
                        modifier = Modifier.offset(x, y).size(32.dp).clickable { selectedSign.value = sign }
                    )
                }
                val pendingLatitude = pendingSignLatitude.value
                val pendingLongitude = pendingSignLongitude.value
                // A preview sign is drawn at half opacity only once a tap has set both
                // coordinates.
                if (pendingLatitude != null && pendingLongitude != null) {
                    val (x, y) = offsetFrom(here, pendingLatitude, pendingLongitude)
                    Image(
                        painter = painterResource(R.drawable.sign),
                        contentDescription = "New sign",
                        alpha = 0.5f,
                        modifier = Modifier.offset(x, y).size(32.dp)
                    )
                }
            }
        }

        // Drawn after the map inside the same Box, so this panel overlays the bottom of the map.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(DWColors.shiningPanel.copy(alpha = 0.9f))
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            selectedMonster.value?.let { monster ->
                Text("${monster.monsterType}: ${monster.hp} HP", color = Color.White)
                battleStatus.value?.let { Text(it, color = DWColors.textBlue) }
                // The attack runs on the IO dispatcher, and attackMonster writes into the state
                // holders it is given. Signs are re-fetched afterwards and assigned on Main.
                Button(onClick = {
                    scope.launch(Dispatchers.IO) {
                        attackMonster(monster, monsters, selectedMonster, battleStatus, battleRewards)
                        val refreshedSigns = fetchSignsAfterDamage()
                        withContext(Dispatchers.Main) { signs.value = refreshedSigns }
                    }
                }) { Text("Attack") }
            }
            battleRewards.value?.let { rewards ->
                val levelUp = if (rewards.leveledUp) " Level ${rewards.newLevel}!" else ""
                // For example, 10 XP, 5 gold, leveledUp true and newLevel 3 read "Victory! +10 XP,
                // +5 gold. Level 3!"; without a level up the last part is empty.
                Text("Victory! +${rewards.xpAwarded} XP, +${rewards.goldAwarded} gold.$levelUp", color = DWColors.gold)
            }
            placementStatus.value?.let { Text(it, color = Color.White) }
            if (isPlacingSign.value) {
                // A null message shows as an empty field.
                TextField(
                    value = selectedMessage.value.orEmpty(),
                    onValueChange = { selectedMessage.value = it },
                    label = { Text("Message") },
                    modifier = Modifier.fillMaxWidth()
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onBackClick) { Text("Back") }
                if (!isPlacingSign.value) {
                    // This only switches into placement mode; the sign's position comes from the
                    // next tap on the map.
                    Button(onClick = {
                        isPlacingSign.value = true
                        placementStatus.value = "Tap the map to place the sign."
                    }) { Text("Place Sign") }
                } else {
                    val latitude = pendingSignLatitude.value
                    val longitude = pendingSignLongitude.value
                    // Enabled only once a tap has set both coordinates and no save is in flight,
                    // so the !! below cannot fail when pressed. isSavingSign is set before
                    // launching, so the button disables itself on the next recomposition.
                    Button(
                        enabled = latitude != null && longitude != null && !isSavingSign.value,
                        onClick = {
                            isSavingSign.value = true
                            scope.launch(Dispatchers.IO) {
                                // saveSign receives every placement state holder, so whatever it
                                // changes after saving is written straight into this screen's
                                // state.
                                saveSign(
                                    latitude!!, longitude!!, userKey, selectedMessage, signs, isSavingSign,
                                    isPlacingSign, pendingSignLatitude, pendingSignLongitude, placementStatus
                                )
                            }
                        }
                    ) { Text("Save Sign") }
                    // Cancel clears the mode, the pending point and the prompt, but it leaves the
                    // typed message in selectedMessage for the next placement.
                    Button(onClick = {
                        isPlacingSign.value = false
                        pendingSignLatitude.value = null
                        pendingSignLongitude.value = null
                        placementStatus.value = null
                    }) { Text("Cancel") }
                }
            }
        }

        // Delete is offered only when the sign's owner key equals this device's user key;
        // removeSign runs on IO and is handed the signs and selectedSign holders.
        selectedSign.value?.let { sign ->
            SignPopup(
                sign = sign,
                canDelete = sign.ownerUserKey == userKey,
                onDelete = { scope.launch(Dispatchers.IO) { removeSign(sign, userKey, signs, selectedSign) } },
                onDismiss = { selectedSign.value = null }
            )
        }
    }
}
