package app.network

typealias FormPostRequest = network.FormPostRequest
