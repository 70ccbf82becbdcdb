// Stand-in for the task queue token (its package, firebase-firestore, is not served by Maven Central).
package com.google.firebase.firestore

class TaskQueue
