/*
 * Sends GET, POST and DELETE requests through Fuel, adding the current user's token to each and
 * passing the handler straight to responseString. Before every request the Fuel base path is reset
 * from the "api.baseUrl" system property, with a default host as fallback, so endpoints are
 * relative names such as "system" or "bosses". GET sends its pairs as query parameters, while POST
 * and DELETE turn the map into a Gson JSON body.
 */
package net.elmezo.pokemon.models

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.google.gson.Gson

object API {

    fun configBaseUrl() {
        // The property is read on every call, so changing it takes effect on the next request.
        FuelManager.instance.basePath = System.getProperty("api.baseUrl", "https://api2.app-host.example/")
    }

    fun get(
        endPoint: String,
        params: List<Pair<String, Any?>>?,
        handler: (Request, Response, Result<String, FuelError>) -> Unit
    ) {
        configBaseUrl()
        Fuel.get(endPoint, appendToken(params)).responseString(handler)
    }

    fun post(
        endPoint: String,
        params: HashMap<String, Any>?,
        handler: (Request, Response, Result<String, FuelError>) -> Unit
    ) {
        configBaseUrl()
        val body = Gson().toJson(appendToken(params))
        Fuel.post(endPoint).header(
            "Content-Type", "application/json"
        ).body(body).responseString(handler)
    }

    fun delete(
        endPoint: String,
        params: HashMap<String, Any>?,
        handler: (Request, Response, Result<String, FuelError>) -> Unit
    ) {
        configBaseUrl()
        val body = Gson().toJson(appendToken(params))
        Fuel.delete(endPoint).header(
            "Content-Type", "application/json"
        ).body(body).responseString(handler)
    }

    // The token goes after the given parameters
    fun appendToken(params: List<Pair<String, Any?>>?): List<Pair<String, Any?>> {
        val parameters = listOf<Pair<String, Any?>>("token" to User.shared.token)

        if (params == null) {
            return parameters
        }
        // List concatenation keeps duplicates, so a "token" pair from the caller is sent alongside
        // this one.
        return params + parameters
    }

    // The token overrides any "token" entry in the given parameters
    fun appendToken(params: HashMap<String, Any>?): Map<String, Any> {
        val out = hashMapOf<String, Any>("token" to User.shared.token)

        if (params == null) {
            return out
        }

        return params + out
    }
}
