package ru.sytanex.styleguide

import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class MainActivity : ComponentActivity() {

    /**
     * Must be declared before edgeBack, whose initializer takes method references on this
     * instance; reordering would bind them to null.
     */
    private val screenBack = ScreenBack()

    // Порог касания берём у платформы; лениво, к моменту первого жеста.
    private val touchSlop by lazy { ViewConfiguration.get(this).scaledTouchSlop }

    /** Обратный свайп от края: необработанные события уходят в штатный диспатч Activity,
     *  ход жеста и его завершение передаются в [ScreenBack]. */
    private val edgeBack = EdgeBackSwipe(
        forward = { super.dispatchTouchEvent(it) },
        onRamp = screenBack::move,
        onFinish = screenBack::finish,
    )

    /**
     * Every touch passes through edgeBack first. Its forward lambda calls super, not this method,
     * so forwarded events do not loop back here.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Зоны системных жестов снимаем только в начале касания.
        val insets = if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // Null when the decor view has no insets yet; the touch then proceeds with no gesture
            // zones.
            ViewCompat.getRootWindowInsets(window.decorView)
                ?.getInsets(WindowInsetsCompat.Type.systemGestures()) ?: Insets.NONE
        } else {
            Insets.NONE
        }
        // Width, density and the back-enabled state are read on every event, so rotation, resizing
        // and callback toggling are picked up mid-session.
        return edgeBack.dispatch(
            event,
            window.decorView.width,
            resources.displayMetrics.density,
            touchSlop,
            backStackReady = screenBack.isEnabled,
            gestureInsets = insets,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(screenBack)
        // Полностью прозрачные бары со светлыми иконками.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        // Без ожидаемой подписи вместо приложения показываем экран ошибки.
        val signatureOk = hasReleaseSigner(this)
        // The signature result is computed once in onCreate and captured, so recomposition never
        // repeats the check.
        setContent {
            TokenGalleryTheme {
                if (signatureOk) {
                    TokenGalleryApp(window, screenBack)
                } else {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(background)
                            .safeDrawingPadding()
                            .padding(24.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = stringResource(R.string.invalid_apk_signature),
                            color = ink,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}
