package app.injection

import com.gartalix.features.login.activity.UserSignup
import dagger.Module
import dagger.android.ContributesAndroidInjector

// the sign-up screens that Dagger injects
@Module
abstract class OnboardBindings {
    @ContributesAndroidInjector
    abstract fun userSignup(): UserSignup
}
