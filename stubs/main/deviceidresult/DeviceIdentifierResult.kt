// Stand-in for the ad-identifier SDK's open device id result, which no registry serves.
package deviceidresult

class DeviceIdentifierResult(val id: String)
