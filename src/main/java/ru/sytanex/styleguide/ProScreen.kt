/*
 * Renders the Pro upgrade screen as a scrolling column. When isPro is true it shows a confirmation
 * and a continue button. Otherwise it shows a purchase link, an activation-code field and an
 * activate button. Activation calls license.activate in a coroutine from the composition's scope:
 * working locks the field and button while the call runs, and status shows the result. On success
 * the code field is cleared and the returned string goes to onActivated, while whether isPro
 * changes is up to the caller.
 */
package ru.sytanex.styleguide

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

@Composable
internal fun ProScreen(
    isPro: Boolean,
    license: ProLicense,
    onActivated: (String) -> Unit,
    onContinue: () -> Unit,
) {
    val uriHandler = LocalUriHandler.current
    val scope = rememberCoroutineScope()
    // keyInput and status use rememberSaveable, so they survive configuration changes; working
    // uses plain remember and starts again at false on recreation.
    var keyInput by rememberSaveable { mutableStateOf("") }
    var working by remember { mutableStateOf(false) }
    var status by rememberSaveable { mutableStateOf<String?>(null) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(13.dp),
    ) {
        Text("Token Gallery Pro", color = ink, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        if (isPro) {
            Text("Pro активирован. Все разделы и карточки открыты.", color = accent)
            AccentButton(
                onContinue,
                Modifier
                    .fillMaxWidth()
                    .height(48.dp),
            ) { Text("Продолжить", fontWeight = FontWeight.Bold, color = Color(0xFF101820)) }
        } else {
            Text("Все разделы, описания и токены для коллекций. После активации каталог работает офлайн.", color = muted)
            // openUri can throw when nothing can handle the link, so runCatching turns that
            // failure into a status message asking the user to open the site in a browser.
            AccentButton(
                { runCatching { uriHandler.openUri("https://pro-store.example/#buy") }.onFailure { status = "Откройте pro-store.example в браузере." } },
                Modifier
                    .fillMaxWidth()
                    .height(48.dp),
            ) { Text("Купить на сайте", fontWeight = FontWeight.Bold, color = Color(0xFF101820)) }
            OutlinedTextField(
                value = keyInput,
                onValueChange = {
                    keyInput = it
                    status = null
                },
                label = { Text("Код активации") },
                singleLine = true,
                enabled = !working,
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                modifier = Modifier.fillMaxWidth(),
            )
            val activate: () -> Unit = {
                working = true
                status = null
                scope.launch {
                    try {
                        val activated = license.activate(keyInput)
                        keyInput = ""
                        onActivated(activated)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: ActivationError) {
                        // ActivationError messages are shown as they are, while any other
                        // exception gets the fixed message about checking the internet.
                        status = e.message
                    } catch (e: Exception) {
                        status = "Не удалось активировать Pro. Проверьте интернет и попробуйте снова."
                    } finally {
                        // finally resets working on every path, cancellation included, so the
                        // field and button are enabled again.
                        working = false
                    }
                }
            }
            OutlinedButton(
                onClick = activate,
                enabled = keyInput.isNotBlank() && !working,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
            ) { Text(if (working) "Проверяем код…" else "Активировать") }
            // When status is null no message line is drawn.
            status?.let { Text(it, color = muted) }
        }
    }
}
