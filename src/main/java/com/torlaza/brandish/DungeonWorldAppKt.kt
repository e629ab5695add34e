package com.torlaza.brandish

import android.content.Context
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import com.torlaza.brandish.auth.GoogleAuthManager
import com.torlaza.brandish.graphics.palettes.DyePalettes
import com.torlaza.brandish.graphics.palettes.EyePalettes
import com.torlaza.brandish.graphics.palettes.HairPalettes
import com.torlaza.brandish.graphics.paperdoll.PaperDollAppearance
import com.torlaza.brandish.graphics.paperdoll.PaperDollBodyType
import com.torlaza.brandish.graphics.paperdoll.PaperDollSkinTones
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollEquipmentSlot
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemTintOverride
import com.torlaza.brandish.labs.ColorLabScreen
import com.torlaza.brandish.labs.PaperDollLabScreen
import com.torlaza.brandish.labs.UserInterfaceLabScreen
import com.torlaza.brandish.labs.ZodiacLabScreen
import com.torlaza.brandish.navigation.AppScreen
import com.torlaza.brandish.network.AuthApi
import com.torlaza.brandish.network.CharacterClassResult
import com.torlaza.brandish.network.CharacterListItem
import com.torlaza.brandish.player.Session
import com.torlaza.brandish.screens.AdventureScreen
import com.torlaza.brandish.screens.CharacterCreationScreen
import com.torlaza.brandish.screens.CharacterCreationStep
import com.torlaza.brandish.screens.CharacterSelectScreen
import com.torlaza.brandish.screens.HomeScreen
import com.torlaza.brandish.screens.LabsScreen
import com.torlaza.brandish.screens.LoginScreen
import com.torlaza.brandish.screens.MapLabScreen
import com.torlaza.brandish.screens.ModeSelectScreen
import com.torlaza.brandish.screens.WeaponLabScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun initializeAppearance(
    scope: CoroutineScope,
    appearance: MutableState<PaperDollAppearance?>,
    context: Context
) {
    // Returns before launching anything when an appearance already exists, so a later call never
    // reloads the catalogs or re-rolls the dye colors.
    if (appearance.value != null) return

    scope.launch {
        // Any failure is only logged and appearance stays null. This includes first() finding no
        // style for the body type, or a failed catalog load.
        try {
            // Load catalogs
            val hairCatalog = withContext(Dispatchers.IO) {
                // The four catalogs load one after another on the IO dispatcher. Each must finish
                // before its styles are looked up below.
                loadHairCatalog(context)
            }

            val facialHairCatalog = withContext(Dispatchers.IO) {
                loadFacialHairCatalog(context)
            }

            val expressionCatalog = withContext(Dispatchers.IO) {
                loadExpressionCatalog(context)
            }

            val itemCatalog = withContext(Dispatchers.IO) {
                loadItemCatalog(context)
            }

            // Randomize the outfit dye colors.
            val bodyType = PaperDollBodyType.BODY_1
            // Each slot draws independently, so two or all three pieces can share a dye.
            val shirtColor = DyePalettes.All.random().key
            val pantsColor = DyePalettes.All.random().key
            val shoesColor = DyePalettes.All.random().key
            val skinTone = PaperDollSkinTones.medium

            // Hair: the "none" style, else the first one
            val hairStyle = hairCatalog.forBodyType(bodyType)
                .firstOrNull { it.key == "none" } ?: hairCatalog.forBodyType(bodyType).first()
            val hairPalette = HairPalettes.get("brown")
            
            // Facial hair: the "none" style, else the first one
            val facialHairStyle = facialHairCatalog.forBodyType(bodyType)
                .firstOrNull { it.key == "none" } ?: facialHairCatalog.forBodyType(bodyType).first()
            val facialHairPalette = HairPalettes.get("brown")
            
            // Expression: the first one for the body type
            val expressionStyle = expressionCatalog.forBodyType(bodyType).first()
            val eyePalette = EyePalettes.get("brown")
            
            // Equipment: basic pants, shirt and shoes
            val pantsStyle = itemCatalog.get("basic_pants")
            val topStyle = itemCatalog.get("basic_shirt")
            val shoesStyle = itemCatalog.get("shoes_sneakers")

            val itemTints: Map<PaperDollEquipmentSlot, PaperDollItemTintOverride> = mapOf(
                PaperDollEquipmentSlot.TORSO to PaperDollItemTintOverride(shirtColor),
                PaperDollEquipmentSlot.LEGS to PaperDollItemTintOverride(pantsColor),
                PaperDollEquipmentSlot.FOOTWEAR to PaperDollItemTintOverride(shoesColor)
            )

            val result = PaperDollAppearance(
                bodyType = bodyType,
                skinTone = skinTone,
                expressionStyle = expressionStyle,
                eyeColor = eyePalette,
                hairStyle = hairStyle,
                hairColor = hairPalette,
                facialHairStyle = facialHairStyle,
                facialHairColor = facialHairPalette,
                // Equipment
                equippedLegs = pantsStyle,
                equippedTorso = topStyle,
                equippedFootwear = shoesStyle,
                tintOverrides = itemTints
            )
            
            // Published only after every lookup succeeds, so observers never see a partly built
            // appearance.
            appearance.value = result
        } catch (e: Exception) {
            Log.e("DW_APP", "Error initializing appearance", e)
        }
    }
}

internal fun loadCharacters(
    scope: CoroutineScope,
    isLoadingCharacters: MutableState<Boolean>,
    characters: MutableState<List<CharacterListItem>>,
    maxSlots: MutableState<Int>,
    unlockedSlots: MutableState<Int>
) {
    // Set before the launch so the loading flag is already true when this function returns.
    isLoadingCharacters.value = true
    scope.launch {
        val token = Session.sessionToken
        if (token == null) {
            // Without a session token no request is made, and the current list and slot counts are
            // left untouched.
            isLoadingCharacters.value = false
            return@launch
        }
        val result = withContext(Dispatchers.IO) {
            loadCharacters(token)
        }
        // On failure the previous characters and slot counts are kept, and only the error is
        // logged.
        if (result.success) {
            characters.value = result.characters
            maxSlots.value = result.maxSlots
            unlockedSlots.value = result.unlockedSlots
        } else {
            Log.e("DW_APP", "Failed to load characters: ${result.error}")
        }
        isLoadingCharacters.value = false
    }
}

internal fun applySessionFromLogin(
    result: AuthApi.LoginResult,
) {
    Session.userId = result.userId
    Session.email = result.email
    Session.displayName = result.displayName
    Session.avatarUrl = result.avatarUrl
    Session.sessionToken = result.sessionToken
    // With no character in the result, every character field is set to null, so none carries over
    // from an earlier session.
    val c = result.character
    Session.characterId = c?.id
    Session.characterName = c?.characterName
    Session.classDisplayNameKey = c?.classDisplayNameKey
    Session.classDescriptionKey = c?.classDescriptionKey
    Session.classIconSpriteKey = c?.classIconSpriteKey
    Session.level = c?.level
    Session.xp = c?.xp
    Session.gold = c?.gold
    Session.baseDamage = c?.baseDamage
}

/**
 * Root of the app. All navigation and session state lives here in remembered state, and the screen
 * shown is chosen by the when on currentScreen.
 */
@Composable
fun DungeonWorldApp(googleAuthManager: GoogleAuthManager) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val currentScreenState = remember { mutableStateOf<AppScreen>(AppScreen.ModeSelect) }
    var currentScreen by currentScreenState
    // Stays CheckingUpdate until something outside this function moves it on. Until then only
    // StartupStatusScreen is composed below.
    val startupGateState = remember { mutableStateOf(StartupGate.CheckingUpdate) }
    var startupGate by startupGateState
    val isLoggedInState = remember { mutableStateOf(false) }
    var isLoggedIn by isLoggedInState
    val charactersState = remember { mutableStateOf<List<CharacterListItem>>(emptyList()) }
    var characters by charactersState
    // Both slot counts start at 3 and are shown as-is until character data replaces them.
    val maxSlotsState = remember { mutableStateOf(3) }
    var maxSlots by maxSlotsState
    val unlockedSlotsState = remember { mutableStateOf(3) }
    var unlockedSlots by unlockedSlotsState
    val isLoadingCharactersState = remember { mutableStateOf(false) }
    var isLoadingCharacters by isLoadingCharactersState
    var pendingAvailableUpdate by remember { mutableStateOf<UpdateInfo?>(null) }
    var requiredUpdate by remember { mutableStateOf<UpdateInfo?>(null) }
    val characterNameState = remember { mutableStateOf("") }
    var characterName by characterNameState
    val nameStatusState = remember { mutableStateOf("") }
    var nameStatus by nameStatusState
    val canCreateCharacterState = remember { mutableStateOf(false) }
    var canCreateCharacter by canCreateCharacterState
    val characterCreationStepState = remember { mutableStateOf(CharacterCreationStep.Appearance) }
    var characterCreationStep by characterCreationStepState
    val characterClassesState = remember { mutableStateOf<List<CharacterClassResult>>(emptyList()) }
    var characterClasses by characterClassesState
    val selectedCharacterClassState = remember { mutableStateOf<CharacterClassResult?>(null) }
    var selectedCharacterClass by selectedCharacterClassState
    // Built by resetCharacterCreationState when creation starts; null until then.
    val appearanceState = remember { mutableStateOf<PaperDollAppearance?>(null) }
    var appearance by appearanceState
    val selectedZodiacIdState = remember { mutableStateOf<String?>(null) }
    var selectedZodiacId by selectedZodiacIdState
    // Starts at day 1 rather than unset, so the birthday step always has a value to show.
    val birthDayState = remember { mutableIntStateOf(1) }
    var birthDay by birthDayState

    val googleSignInLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        handleGoogleSignInResult(
            googleAuthManager, scope, context, isLoggedInState, startupGateState, currentScreenState, result
        )
    }

    // While an update prompt is open, back presses and outside taps are ignored.
    val availableUpdate = pendingAvailableUpdate
    if (availableUpdate != null) {
        BackHandler {}
        Dialog(onDismissRequest = {}) {
            UpdateDialog(
                update = availableUpdate,
                forceUpdate = false,
                onDownloadClick = { openUpdateDownload(context, availableUpdate) },
                onContinueClick = {
                    continueAfterUpdateCheck(scope, startupGateState, context, isLoggedInState, currentScreenState)
                }
            )
        }
    }

    // onClose does nothing and onDismissRequest is empty, so this dialog stays up for as long as
    // requiredUpdate is non-null. If both updates are set, both dialogs are composed together.
    val mandatoryUpdate = requiredUpdate
    if (mandatoryUpdate != null) {
        BackHandler {}
        Dialog(onDismissRequest = {}) {
            UpdateDialog(
                update = mandatoryUpdate,
                forceUpdate = true,
                onDownloadClick = { openUpdateDownload(context, mandatoryUpdate) },
                onContinueClick = {}
            )
        }
    }

    // The update dialogs are composed above this early return, so they can overlay the startup
    // screen while the gate is still CheckingUpdate.
    if (startupGate == StartupGate.CheckingUpdate) {
        StartupStatusScreen(message = "Checking for updates...")
        return
    }

    when (currentScreen) {
        AppScreen.Login -> {
            LoginScreen(
                onGoogleLoginClick = { googleSignInLauncher.launch(googleAuthManager.getSignInIntent()) },
                onGuestClick = {
                    isLoggedIn = true
                    startupGate = StartupGate.LoggedIn
                    currentScreen = AppScreen.ModeSelect
                }
            )
        }

        AppScreen.ModeSelect -> {
            // Loading starts before the switch, so CharacterSelect can open with
            // isLoadingCharacters already reflecting the request.
            ModeSelectScreen(
                sessionToken = Session.sessionToken,
                onPlayClick = {
                    loadCharacters(scope, isLoadingCharactersState, charactersState, maxSlotsState, unlockedSlotsState)
                    currentScreen = AppScreen.CharacterSelect
                },
                onLabsClick = { currentScreen = AppScreen.Labs }
            )
        }

        AppScreen.CharacterSelect -> {
            CharacterSelectScreen(
                characters = characters,
                maxSlots = maxSlots,
                unlockedSlots = unlockedSlots,
                onCharacterSelected = { character ->
                    applySessionFromCharacter(character)
                    currentScreen = AppScreen.Home
                },
                onCreateNewClick = {
                    resetCharacterCreationState(
                        characterNameState, nameStatusState, canCreateCharacterState, characterCreationStepState,
                        appearanceState, selectedZodiacIdState, birthDayState, scope, context
                    )
                    currentScreen = AppScreen.CharacterCreation
                    loadCharacterClasses(scope, characterClassesState, selectedCharacterClassState)
                },
                onBackClick = { currentScreen = AppScreen.ModeSelect }
            )
        }

        AppScreen.CharacterCreation -> {
            // The screen takes a class and an appearance; until both are loaded nothing is drawn.
            val selectedClass = selectedCharacterClass ?: return
            val currentAppearance = appearance ?: return
            CharacterCreationScreen(
                name = characterName,
                nameStatus = nameStatus,
                canCreateCharacter = canCreateCharacter,
                creationStep = characterCreationStep,
                birthDay = birthDay,
                selectedZodiacId = selectedZodiacId,
                appearance = currentAppearance,
                classes = characterClasses,
                selectedClass = selectedClass,
                onAppearanceChange = { appearance = it },
                onClassIdChange = { selected -> selectedCharacterClass = selected },
                onZodiacChange = { selectedZodiacId = it },
                onBirthDayChange = { birthDay = it },
                onStepSkipB = { characterCreationStep = CharacterCreationStep.Appearance },
                onStepSkipC = { characterCreationStep = CharacterCreationStep.Zodiac },
                onStepSkipD = { characterCreationStep = CharacterCreationStep.BirthdayDay },
                onStepSkipE = { characterCreationStep = CharacterCreationStep.Identity },
                onStepSkipA = { characterCreationStep = CharacterCreationStep.Class },
                onStepBack = { onStepBack(characterCreationStepState) },
                onStepNext = { onStepForward(characterCreationStepState) },
                onNameChange = { newName ->
                    characterName = newName
                    canCreateCharacter = false
                    if (newName.trim().length < 3) {
                        // Length is checked after trimming, so "  ab  " counts as 2 and is
                        // rejected without a server check. The untrimmed text is still what gets
                        // stored. canCreateCharacter was already cleared above, so every edit
                        // disables creation until a check enables it again.
                        nameStatus = "Name must be at least 3 characters"
                    } else {
                        nameStatus = "Checking..."
                        // Launched in this composable's scope, so the check is cancelled if
                        // DungeonWorldApp leaves composition. One check is started per edit of
                        // three or more characters.
                        scope.launch { checkNameAvailability(newName, nameStatusState, canCreateCharacterState) }
                    }
                },
                onBack = { currentScreen = AppScreen.Login },
                onCreate = {
                    scope.launch { requestRandomName(characterNameState, nameStatusState, canCreateCharacterState) }
                },
                onSpin = {
                    scope.launch {
                        createCharacterAction(
                            selectedCharacterClassState, selectedZodiacIdState, canCreateCharacterState, nameStatusState,
                            characterNameState, appearanceState, birthDayState, scope, isLoadingCharactersState,
                            charactersState, maxSlotsState, unlockedSlotsState, currentScreenState
                        )
                    }
                }
            )
        }

        AppScreen.Home -> {
            HomeScreen(
                characterName = Session.characterName ?: "Unknown Hero",
                onAdventureClick = { currentScreen = AppScreen.Adventure },
                onBackClick = { currentScreen = AppScreen.CharacterSelect },
                onConfirmDelete = {
                    deleteCurrentCharacter(
                        scope, isLoadingCharactersState, charactersState, maxSlotsState, unlockedSlotsState,
                        currentScreenState
                    )
                }
            )
        }

        AppScreen.Adventure -> {
            AdventureScreen(onBackClick = { currentScreen = AppScreen.Home })
        }

        AppScreen.WeaponLab -> {
            WeaponLabScreen(onBackClick = { currentScreen = AppScreen.Labs })
        }

        AppScreen.MapLab -> {
            MapLabScreen(onBackClick = { currentScreen = AppScreen.Labs })
        }

        AppScreen.Labs -> {
            LabsScreen(
                onWeaponLabClick = { currentScreen = AppScreen.WeaponLab },
                onMapLabClick = { currentScreen = AppScreen.MapLab },
                onPaperDollLabClick = { currentScreen = AppScreen.PaperDollLab },
                onColorLabClick = { currentScreen = AppScreen.SpriteTintLab },
                onUiLabClick = { currentScreen = AppScreen.UserInterfaceLab },
                onZodiacLabClick = { currentScreen = AppScreen.ZodiacLab },
                onBackClick = { currentScreen = AppScreen.Home }
            )
        }

        AppScreen.SpriteTintLab -> {
            ColorLabScreen(onBackClick = { currentScreen = AppScreen.Labs })
        }

        AppScreen.PaperDollLab -> {
            PaperDollLabScreen(onBackClick = { currentScreen = AppScreen.Labs })
        }

        AppScreen.UserInterfaceLab -> {
            UserInterfaceLabScreen(onBackClick = { currentScreen = AppScreen.Home })
        }

        AppScreen.ZodiacLab -> {
            ZodiacLabScreen(onBackClick = { currentScreen = AppScreen.Home })
        }

        else -> {}
    }
}
