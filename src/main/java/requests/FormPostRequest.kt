package requests

typealias FormPostRequest = network.FormPostRequest
