package app.chat.model

import java.io.Serializable

// a user found by the search, shown as a card and handed to UserDetails as the "person" extra
class Person2 : Serializable {
    var id = 0
    var compatibility = 0
    var distance = 0
    var userId = ""
    var age = ""
    var interests = ""
    var aboutme = Aboutme()

    fun setProfileDetails(
        descriptor: String, livewith: String, height: String, about: String, profile: String, degree: String,
        religion: String, community: String, smoke: String, drink: String, eating: String, workout: String
    ) {
        aboutme = Aboutme(descriptor, livewith, height, about, profile, degree, religion, community, smoke, drink, eating, workout)
    }
}
