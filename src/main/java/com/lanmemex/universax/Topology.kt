package com.lanmemex.universax

import kotlinx.serialization.json.Json

/**
 * The nodes of a network, as listed in the resource `<name>.json` that ships with the library.
 */
class Topology(val items: List<TopologyItem>) {

    companion object {
        fun build(name: String): Topology {
            // A leading slash looks the name up from the classpath root. An unknown name throws
            // IllegalArgumentException.
            val text = Topology::class.java.getResource("/$name.json")?.readText()
                ?: throw IllegalArgumentException("unknown topology: $name")
            return Topology(Json.decodeFromString(text))
        }
    }
}
