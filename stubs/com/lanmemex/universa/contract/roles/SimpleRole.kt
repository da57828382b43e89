// Stand-in for the network library's SimpleRole: a named role of a contract, held by key addresses.
package com.lanmemex.universa.contract.roles

import com.lanmemex.universa.contract.Contract

class SimpleRole(val name: String, val contract: Contract, val keyAddresses: Set<String>)
