// Stand-in for Firebase's task queue token (firebase-firestore is not served by Maven Central).
package com.google.firebase.firestore

class Y_2
