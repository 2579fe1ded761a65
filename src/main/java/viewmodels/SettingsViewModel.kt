package viewmodels

// The settings screen's view model is the activity's EventViewModel, the one its search filter sheet
// (LimitSelectionFragment) signals when the distance changes.
typealias SettingsViewModel = app.chat.viewmodel.EventViewModel
